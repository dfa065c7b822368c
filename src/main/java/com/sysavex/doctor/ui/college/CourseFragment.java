/*
 * Top-level college screen whose radio-group tab bar switches between two child fragments,
 * OnlineCourseFragment and ExpertPlayFragment, inside fl_container. Checking a tab calls
 * selectTab, which creates the chosen child on first use, hides the other one and shows the chosen
 * one in a single transaction. After that, the tab texts are recoloured. The search icon opens
 * SearchActivity with the extra "type" set to 2. The fragment registers as an auth listener in
 * onCreateView and unregisters in onDestroyView, although its three auth callbacks are empty.
 */
package com.sysavex.doctor.ui.college;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.AuthStateChangedListener;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.ui.BaseFragment;
import com.sysavex.doctor.ui.college.collegenew.OnlineCourseFragment;

public class CourseFragment extends BaseFragment implements View.OnClickListener,AuthStateChangedListener,RadioGroup.OnCheckedChangeListener{
    private View actionBarView;
    private ImageView iv_search;
    private RadioButton tv_expert_play,tv_online_course;
    private AccountController accountController=AccountController.getInstance();
    private FrameLayout frameLayout;
    private OnlineCourseFragment onlineCourseFragment;
    private ExpertPlayFragment expertPlayFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_course,null);
        actionBarView=view.findViewById(R.id.actionBarView);
        frameLayout= (FrameLayout) view.findViewById(R.id.fl_container);
        RadioGroup radioGroup= (RadioGroup) view.findViewById(R.id.rg_group);
        tv_expert_play= (RadioButton) view.findViewById(R.id.tv_expert_play);
        tv_online_course= (RadioButton) view.findViewById(R.id.tv_online_course);
        // The listener is attached before setChecked below, so when that call changes the
        // selection, selectTab runs and a child is shown on first display.
        radioGroup.setOnCheckedChangeListener(this);
        iv_search= (ImageView) view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        accountController.addAuthStateChangedListener(this);
        // After the activity is recreated the child fragments come back by themselves; the tabs
        // reuse them instead of adding new ones on top.
        onlineCourseFragment=(OnlineCourseFragment)getChildFragmentManager().findFragmentByTag("online");
        expertPlayFragment=(ExpertPlayFragment)getChildFragmentManager().findFragmentByTag("expert");
        // This call must follow the two tag lookups. Otherwise selectTab would see null fields and
        // add a second copy of a child that the fragment manager had already restored.
        tv_online_course.setChecked(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        accountController.removeAuthStateChangedListener(this);
    }

    /**
     * Tab ids understood by selectTab. Any other value matches neither branch, so an empty
     * transaction is committed.
     */
    public static final int TAB_PLAY=1;
    public static final int TAB_ONLINE=2;

    /**
     * Children are hidden and never removed, so each keeps its views and loaded data while the
     * other tab is showing. Example: first display adds "online". Switching to play adds "expert"
     * and hides online. Switching back adds nothing; it hides expert and shows online.
     */
    private void selectTab(int tab_index) {
        FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
        if (tab_index==TAB_ONLINE){
            if (onlineCourseFragment==null){
                onlineCourseFragment=new OnlineCourseFragment();
                // This tag is the one that onCreateView looks up, which is how the field is filled
                // again after recreation.
                fragmentTransaction.add(R.id.fl_container,onlineCourseFragment,"online");
            }
            if (expertPlayFragment!=null){
                fragmentTransaction.hide(expertPlayFragment);
            }
            fragmentTransaction.show(onlineCourseFragment);
        }
        if (tab_index==TAB_PLAY){
            if (expertPlayFragment==null){
                expertPlayFragment=new ExpertPlayFragment();
                // The tag "expert" must match the lookup in onCreateView, or a restored expert
                // fragment would not be found and a duplicate would be added.
                fragmentTransaction.add(R.id.fl_container,expertPlayFragment,"expert");
            }
            if (onlineCourseFragment!=null){
                fragmentTransaction.hide(onlineCourseFragment);
            }
            fragmentTransaction.show(expertPlayFragment);
        }
        // All add, hide and show steps go into this one transaction, so the two children swap
        // together. The framework runs a committed transaction later on the main thread, not right
        // away.
        fragmentTransaction.commit();
    }


    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.iv_search:
                // Search is opened from this screen's own action bar, whichever tab is selected.
                Intent intent=new Intent(getActivity(),SearchActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onLogin(User user) {

    }

    @Override
    public void onLogut() {

    }

    @Override
    public void onUserRefresh(User user) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i){
            case R.id.tv_online_course:
                // The selected tab's text gets the highlight colour and the other is set back to
                // white.
                selectTab(TAB_ONLINE);
                tv_online_course.setTextColor(Color.parseColor("#67C2C6"));
                tv_expert_play.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case R.id.tv_expert_play:
                selectTab(TAB_PLAY);
                tv_expert_play.setTextColor(Color.parseColor("#67C2C6"));
                tv_online_course.setTextColor(Color.parseColor("#FFFFFF"));
                break;
        }
    }
}
