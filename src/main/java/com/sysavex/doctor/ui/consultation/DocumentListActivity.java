/*
 * Hosts two list tabs in one container: literature (ArticleFragment) and guides (GuidesFragment).
 * It switches between them with hide and show, so each tab keeps its loaded data. Clicks on the
 * two radio buttons and checked changes in their RadioGroup both route to selectTab. selectTab
 * creates each fragment on first use under the tag "article" or "guide", and reuses fragments the
 * manager restored after recreation. On KitKat and later, the activity also makes the status bar
 * translucent and tints it with the center color.
 */
package com.sysavex.doctor.ui.consultation;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.widget.SystemBarTintManager;
import com.sysavex.doctor.R;

/**
 * 文献指南列表页面(fragment复用)
 */
public class DocumentListActivity extends FragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * The tab ids selectTab understands. Any other value commits an empty transaction.
     */
    public static final int TAB_ARTICLE = 1;
    public static final int TAB_GUIDE = 2;
    private ImageView iv_title_back;
    private FrameLayout frameLayout;
    private RadioButton tv_literautre;
    private RadioButton tv_guide;

    private ArticleFragment articleFragment;
    private GuidesFragment guidesFragment;

    private View actionBarView;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_documentlist);

        actionBarView = findViewById(R.id.actionBarView);
        frameLayout = (FrameLayout) findViewById(R.id.fl_container);


        tv_literautre = (RadioButton) findViewById(R.id.tv_literature_title);
        tv_guide = (RadioButton) findViewById(R.id.tv_guide_title);

        tv_literautre.setOnClickListener(this);
        tv_guide.setOnClickListener(this);

        iv_title_back = (ImageView) findViewById(R.id.iv_title_back);

        iv_title_back.setOnClickListener(this);

        RadioGroup group = (RadioGroup) findViewById(R.id.rg_group);
        group.setOnCheckedChangeListener(this);

        // After a recreation the fragment manager has restored the fragments: reuse them.
        articleFragment = (ArticleFragment) getSupportFragmentManager().findFragmentByTag("article");
        guidesFragment = (GuidesFragment) getSupportFragmentManager().findFragmentByTag("guide");


        //默认显示指南
        tv_guide.performClick();

        actionBarView = findViewById(R.id.actionBarView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            //创建状态栏的管理实例
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            //激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
            //设置一个颜色给状态栏
            tintManager.setStatusBarTintResource(R.color.center);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only FLAG_TRANSLUCENT_STATUS is changed: on sets it, off clears it, and all other window
        // flags are kept as they are.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    private void selectTab(int tab) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (tab == TAB_ARTICLE) {
            // A null field means no fragment was restored or created yet. Adding the fragment with
            // a tag lets findFragmentByTag recover it after recreation.
            if (articleFragment == null) {
                articleFragment = new ArticleFragment();
                ft.add(R.id.fl_container, articleFragment, "article");
            }
            // Hiding rather than removing keeps the other fragment's views and list data alive.
            if (guidesFragment != null) {
                ft.hide(guidesFragment);
            }
            ft.show(articleFragment);
        }
        if (tab == TAB_GUIDE) {
            if (guidesFragment == null) {
                guidesFragment = new GuidesFragment();
                ft.add(R.id.fl_container, guidesFragment, "guide");
            }
            if (articleFragment != null) {
                ft.hide(articleFragment);
            }
            ft.show(guidesFragment);
        }
        // commit schedules the transaction, which the fragment manager applies asynchronously.
        ft.commit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.tv_guide_title:
                selectTab(TAB_GUIDE);
                break;
            case R.id.tv_literature_title:
                selectTab(TAB_ARTICLE);
                break;
        }
    }

    /**
     * Besides switching the fragment, this recolors the two labels: the selected tab gets the
     * highlight color and the other turns white.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tv_guide_title:
                selectTab(TAB_GUIDE);
                tv_guide.setTextColor(Color.parseColor("#67C2C6"));
                tv_literautre.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case R.id.tv_literature_title:
                selectTab(TAB_ARTICLE);
                tv_literautre.setTextColor(Color.parseColor("#67C2C6"));
                tv_guide.setTextColor(Color.parseColor("#FFFFFF"));
                break;
        }
    }
}
