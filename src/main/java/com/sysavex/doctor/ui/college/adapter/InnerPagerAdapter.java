/*
 * Supplies exactly two pages to a ViewPager. It returns the fragments passed to the constructor
 * or, where one is null, creates it on first request from fragment_style. PLAY_SYTLE yields
 * ExpertPlayFragment and OnlineCourseFragment, COMMNET_STYTLE yields CommentFragment and
 * IntroduceFragment, and ENTRY_STYTLE yields EntryRequiredFragment and CMEFragment. getItem calls
 * createFragment, which writes the tab field that getItem then returns, and the created fragment
 * is kept for later calls.
 */
package com.sysavex.doctor.ui.college.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sysavex.doctor.ui.college.CMEFragment;
import com.sysavex.doctor.ui.college.EntryRequiredFragment;
import com.sysavex.doctor.ui.college.ExpertPlayFragment;
import com.sysavex.doctor.ui.college.IntroduceFragment;
import com.sysavex.doctor.ui.college.collegenew.CommentFragment;
import com.sysavex.doctor.ui.college.collegenew.OnlineCourseFragment;

/**
 * 两页ViewPager的Adapter
 */
public class InnerPagerAdapter extends FragmentPagerAdapter {
    public static final int PLAY_SYTLE = 1;      //专家直播 和 在线课程 的 Fragment
    public static final int COMMNET_STYTLE = 2;  //评论 和 介绍 的 Fragment
    public static final int ENTRY_STYTLE = 3;      //报名要求 和 CME 的 Fragment

    /**
     * Any value other than the three constants creates nothing, so a null tab stays null and
     * getItem returns null.
     */
    private int fragment_style = -1;

    private Fragment fragmnet_tab1;
    private Fragment fragmnet_tab2;


    public InnerPagerAdapter(FragmentManager fm,Fragment fragmnet_tab1,Fragment fragmnet_tab2,int fragment_style) {
        super(fm);
        this.fragment_style = fragment_style;
        this.fragmnet_tab1 = fragmnet_tab1;
        this.fragmnet_tab2 = fragmnet_tab2;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        // Any index other than 0 is treated as the second page; getCount limits indexes to 0 and
        // 1.
        if (i == 0) {
            if (fragmnet_tab1 == null) {
                // The code's tens digit is the style and its units digit the page. For example,
                // COMMNET_STYTLE on the second page (index 1) gives 22, which creates
                // IntroduceFragment.
                switch (fragment_style) {
                    case PLAY_SYTLE:
                        createFragment(11);
                        break;
                    case COMMNET_STYTLE:
                        createFragment(21);
                        break;
                    case ENTRY_STYTLE:
                        createFragment(31);
                        break;

                }

            }
            fragment = fragmnet_tab1;
        } else {
            if (fragmnet_tab2 == null) {
                switch (fragment_style) {
                    case PLAY_SYTLE:
                        createFragment(12);
                        break;
                    case COMMNET_STYTLE:
                        createFragment(22);
                        break;
                    case ENTRY_STYTLE:
                        createFragment(32);
                        break;

                }
            }
            fragment = fragmnet_tab2;
        }
        return fragment;
    }

    /**
     * Assigns a tab field instead of returning the fragment; codes outside the six handled leave
     * both fields unchanged.
     */
    private void createFragment(int code) {
        switch (code) {
            case 11:
                fragmnet_tab1 = new ExpertPlayFragment();
                break;
            case 12:
                fragmnet_tab2 = new OnlineCourseFragment();
                break;
            case 21:
                fragmnet_tab1 = new CommentFragment();
                break;
            case 22:
                fragmnet_tab2 = new IntroduceFragment();
                break;
            case 31:
                fragmnet_tab1 = new EntryRequiredFragment();
                break;
            case 32:
                fragmnet_tab2 = new CMEFragment();
                break;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

}
