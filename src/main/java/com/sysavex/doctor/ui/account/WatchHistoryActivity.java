/*
 * Shows watch history in two tabs, courses and live sessions. onCreate finds the pager and tab
 * strip, then asks AccountController for the watch history. Only on success does it store the
 * result in the public static watchHistoryList and build the pager adapter and custom tab views.
 * Storing the result statically lets other classes reach it without having it passed to them.
 */
package com.sysavex.doctor.ui.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.widget.smarttab.SmartTabLayout;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Lecturer;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.BaseFragment;

/**
 * 观看记录页面，有两个标签，标签1显示的是最近观看过的课程，标签2显示的是最近观看过的直播，点击其中任意一个标签即可跳到相应的页面
 *
 */
public class WatchHistoryActivity extends BaseActivity{
	
	
	/**
	 * Tab titles by position. This order must match getItem: index 0 is the course fragment and
	 * index 1 is the live fragment.
	 */
	String[] tags = {"课程","直播"};
	private SmartTabLayout tab;
	private FragmentPagerAdapter adapter;
	private ViewPager vp_content;
	private HistoryCourseFragment courseFragment;
	private HistoryLiveFragment liveFragment;
	private AccountController accountController = AccountController.getInstance();
	/**
	 * 创建Activity时的回调方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_history);
		setTitle(R.string.title_watch_history);
		inintView();
		accountController.getWatchHistory(new TaskListener<Lecturer>() {

			@Override
			public void onTaskStart() {
				
				
			}

			@Override
			public void onTaskSuccess(Lecturer result) {
				watchHistoryList = result;
				// The pager is built only after a successful load; on failure no adapter is set
				// and the pager stays empty.
				inintViewPager();
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				
				
			}

			@Override
			public void onTaskFinish() {
				
				
			}
		});
		
		
	}
	private void inintViewPager() {
		adapter = new InnnerPagerAdapter(getSupportFragmentManager());
		vp_content.setAdapter(adapter);
		tab.setDefaultTabTextColor(getResources().getColorStateList(R.color.color_blue_gray_text));
		tab.setCustomTabView(new SmartTabLayout.TabProvider() {

			@Override
			public View createTabView(ViewGroup container, final int position, PagerAdapter adapter) {
				TextView textView = new TextView(WatchHistoryActivity.this);
				textView.setText(tags[position]);
				// Each tab sets its own text color, so the tab's look comes from this list rather
				// than from the default set above.
				textView.setTextColor(getResources().getColorStateList(R.color.color_blue_gray_tab));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				textView.setLayoutParams(lp);
				textView.setGravity(Gravity.CENTER);
				return textView;
			}
		});
		// Tabs are created from the adapter here, so the adapter, colors and tab provider must
		// already be set before this call.
		tab.setViewPager(vp_content);
	}

	private void inintView() {
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		tab = (SmartTabLayout) findViewById(R.id.tab);
	}
	public static Lecturer watchHistoryList;
	
	private class InnnerPagerAdapter extends FragmentPagerAdapter {

		public InnnerPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment bf = null;
			if (position == 0) {
				// The fragment is cached in the activity, so repeated getItem calls for a position
				// return the same instance. Any position other than 0 yields the live fragment.
				if (courseFragment == null  ) {
					courseFragment = new HistoryCourseFragment();
				}
				bf = courseFragment;
			} else {
				if (liveFragment == null ) {
					liveFragment = new HistoryLiveFragment();
				}
				bf = liveFragment;
			}
			return bf;
		}

		@Override
		public int getCount() {
			// Fixed at 2, matching the length of tags.
			return 2;
		}

	}
	

}
