/*
 * Shows one lecturer's profile and, below it, a two-tab pager of that lecturer's courses and live
 * sessions. onCreate binds the views, then requests the lecturer detail by the "lid" extra; on a
 * non-null result it stores the lecturer in the static mlecturer, fills the header fields and
 * avatar, and only then builds the pager. The tab fragments read mlecturer when they create their
 * views, so the pager must not be set up before the detail arrives.
 */
package com.sysavex.doctor.ui.discover.lecturer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.widget.smarttab.SmartTabLayout;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.FindController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Lecturer;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.BaseFragment;
import com.sysavex.doctor.ui.discover.PullTextView;
import com.sysavex.doctor.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 讲师介绍界面
 */
public class LecturerIntroduceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tab titles indexed by pager position; their order must match the cases in
	 * InnnerPagerAdapter.getItem.
	 */
	String[] tags = new String[] { "课程", "直播" };

	private SmartTabLayout tab;
	private FragmentPagerAdapter adapter;
	private CourseCalendarFragment courseCalendarFragment;
	private CourseLiveFragment courseLiveFragment;
	private InnerViewPager vp_content;
	private PullTextView ptv_lecturer_introduce;
	private TextView tv_name;
	private TextView tv_post;
	private TextView tv_hospital;
	private ImageView iv_avatar;
	private ScrollView sl;
	private TextView tv_department;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Static so the tab fragments can read the loaded lecturer without arguments; each successful
	 * detail load replaces it.
	 */
	public static Lecturer mlecturer;
	private FindController findController = FindController.getInstance();
	private String lid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecturer_introduce);
		setTitle(R.string.title_lecturer_introduce);

		// Views and the image loader must be bound here, before the detail request, because the
		// success callback writes to them.
		inintView();

		lid = getIntent().getStringExtra("lid");

		findController.lecturerDetail(lid, new TaskListener<Lecturer>() {
			@Override
			public void onTaskSuccess(Lecturer lecturer) {
				if (lecturer != null){
					// Stored before initViewPager runs, since the fragments the pager creates read
					// it.
					mlecturer = lecturer;

					tv_name.setText(lecturer.getLecturer_name());
					tv_post.setText(lecturer.getOccupation());
					tv_hospital.setText(lecturer.getHospital());
					tv_department.setText(lecturer.getDepartment());
					ptv_lecturer_introduce.setText(lecturer.getDescriptions());
					imageLoader.displayImage(lecturer.lecturer_headimg, iv_avatar, options);

					initViewPager();
				}
			}

			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				UIUtils.toast(reason);
			}

			@Override
			public void onTaskFinish() {

			}
		});
	}


	public void initViewPager() {
		adapter = new InnnerPagerAdapter(getSupportFragmentManager());

		vp_content.setAdapter(adapter);
		tab.setDefaultTabTextColor(this.getResources().getColorStateList(R.color.color_blue_gray_text));
		// Each tab is a centered TextView filling its slot, titled from tags at the same position
		// and colored by a color state list.
		tab.setCustomTabView(new SmartTabLayout.TabProvider() {

			@Override
			public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {

				TextView textView = new TextView(LecturerIntroduceActivity.this);
				textView.setText(tags[position]);
				textView.setTextColor(getResources().getColorStateList(R.color.color_blue_gray_tab));
				textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				textView.setGravity(Gravity.CENTER);
				return textView;
			}
		});
		// The tab strip is attached after the adapter and tab provider are set, so its tabs are
		// built with both.
		tab.setViewPager(vp_content);

	}

	private class InnnerPagerAdapter extends FragmentPagerAdapter {

		public InnnerPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each tab's fragment is created once and kept in a field, so repeated calls for the
			// same position return the same instance; a position other than 0 or 1 yields null.
			BaseFragment fragement = null;
			switch (position) {
				case 0:
					if (courseCalendarFragment == null) {
						courseCalendarFragment = new CourseCalendarFragment();
					}
					fragement = courseCalendarFragment;
					break;
				case 1:
					if (courseLiveFragment == null) {
						courseLiveFragment = new CourseLiveFragment();
					}
					fragement = courseLiveFragment;
					break;
			}
			return fragement;
		}

		@Override
		public int getCount() {
			// Fixed at two, matching the entries in tags.
			return 2;
		}
	}

	@Override
	public void onClick(View v) {

	}


	private void inintView() {
		vp_content = (InnerViewPager) findViewById(R.id.vp_content);
		sl = (ScrollView) findViewById(R.id.sl);
		// Links the pager to the enclosing scroll view.
		vp_content.setParentScrollView(sl);
		tab = (SmartTabLayout) findViewById(R.id.tab);
		ptv_lecturer_introduce = (PullTextView) findViewById(R.id.ptv_lecture_introduce);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_post = (TextView) findViewById(R.id.tv_post);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		tv_department = (TextView) findViewById(R.id.tv_department);

		imageLoader = ImageLoadHelper.getImageLoader();
		options = ImageLoadHelper.createDocumentImageOptions();
	}

}
