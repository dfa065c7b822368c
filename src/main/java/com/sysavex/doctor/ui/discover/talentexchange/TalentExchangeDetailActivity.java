/*
 * Shows a job's details as two tabs, post and firm, switched by a radio group in the action bar,
 * with both fragments given the same extras bundle from the launching intent. Each fragment is
 * created on its first selection, added to one container under the tag "post" or "firm", and then
 * only hidden or shown, so switching tabs keeps each fragment's state. onCreate looks up both tags
 * before selecting the post tab, so a recreated activity reuses the restored fragments instead of
 * adding second copies.
 */
package com.sysavex.doctor.ui.discover.talentexchange;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.widget.SystemBarTintManager;
import com.sysavex.doctor.R;

public class TalentExchangeDetailActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	
	// 岗位
	public static final int POST = 1;
	// 公司
	public static final int FIRM = 2;

	private RadioGroup rg_group;
	private RadioButton rb_firm;
	private RadioButton rb_post;
	/**
	 * 返回按钮
	 */
	private ImageView btn_back;
	/**
	 * 公司碎片
	 */
	private FirmDetailFragment firmDetailFragment;

	/**
	 * 岗位详细碎片
	 */
	private PostDetailFragment postDetailFragment;

	private View actionBarView;
	
	/*
	 * 数据
	 */
	Bundle jobBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_exchange_detail);
		actionBarView = findViewById(R.id.actionBarView);
		rg_group = (RadioGroup) findViewById(R.id.rg_group);
		rb_firm = (RadioButton) findViewById(R.id.rb_firm);
		rb_post = (RadioButton) findViewById(R.id.rb_post);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		rg_group.setOnCheckedChangeListener(this);
		
		jobBundle = getIntent().getExtras();
		// After a recreation the fragment manager has restored the fragments: reuse them.
		postDetailFragment = (PostDetailFragment) getSupportFragmentManager().findFragmentByTag("post");
		firmDetailFragment = (FirmDetailFragment) getSupportFragmentManager().findFragmentByTag("firm");
		
		// The click checks the post button, and when that changes the check it reaches
		// onCheckedChanged and then selectTab(POST). It must follow the two lookups above, or
		// selectTab would add new fragments beside the restored ones.
		rb_post.performClick();
		
		// From KitKat on, the status bar is made translucent and a tint view in the center color
		// is drawn behind it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.center);
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_post:
			selectTab(POST);
			// The checked tab's text takes the accent color and the other tab's text is reset to
			// white.
			rb_post.setTextColor(Color.parseColor("#67C2C6"));
			rb_firm.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case R.id.rb_firm:
			selectTab(FIRM);
			rb_firm.setTextColor(Color.parseColor("#67C2C6"));
			rb_post.setTextColor(Color.parseColor("#FFFFFF"));
			break;

		default:
			break;
		}
	}

	/**
	 * Builds one transaction per switch: add the chosen fragment if it does not exist yet, hide
	 * the other one if it exists, show the chosen one, commit. Arguments are set before add
	 * because a fragment's arguments cannot be replaced once it is attached.
	 */
	private void selectTab(int tab) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		switch (tab) {
		case POST:
			if (postDetailFragment == null) {
				postDetailFragment = new PostDetailFragment();
				postDetailFragment.setArguments(jobBundle);
				transaction.add(R.id.container, postDetailFragment, "post");
			}
			if (firmDetailFragment != null) {
				transaction.hide(firmDetailFragment);
			}
			
			transaction.show(postDetailFragment);
			transaction.commit();
			break;
			
		case FIRM:
			if (firmDetailFragment == null) {
				firmDetailFragment = new FirmDetailFragment();
				firmDetailFragment.setArguments(jobBundle);
				transaction.add(R.id.container, firmDetailFragment, "firm");
			}
			if (postDetailFragment != null) {
				transaction.hide(postDetailFragment);
			}
			transaction.show(firmDetailFragment);
			transaction.commit();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

}
