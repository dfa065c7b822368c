/*
 * Shows one course list per BasicCourse value as tabs over a ViewPager, with a Page object behind
 * each tab that fetches courses through CourseController. All pages share the single datas list,
 * so a refresh on any page clears it and notifies every page's adapter, and a reply for a tab that
 * is no longer shown is dropped. Selecting a tab or swiping down reloads that tab from the start,
 * and scrolling to the bottom asks for more entries using the smallest id held as cursor. Tapping
 * a course row opens OnlineVideoPlayActivity with that course's id taken from datas.
 */
package com.sysavex.doctor.ui.college.collegenew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.widget.LoadMoreListView;
import com.android.widget.smarttab.SmartTabLayout;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.ViewPageAdapter;
import com.sysavex.doctor.ui.college.adapter.OnlineCourseAdapter;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础必修
 */
public class BasisCourseActivity extends BaseActivity implements SmartTabLayout.TabProvider,
		ViewPager.OnPageChangeListener,View.OnClickListener {
	private SmartTabLayout smartTabLayout;
	private ViewPager viewPager;
	/**
	 * Index i of this array, of pages and the ViewPager position i all name the same category;
	 * onPageSelected and onTaskSuccess rely on that alignment.
	 */
	private CourseController.BasicCourse[] categories = CourseController.BasicCourse.values();
	private List<Page> pages;
	private List<BaseSearch> datas;

	/**
	 * Overwritten in onCreate with an even share of the screen width before any tab is built.
	 */
	private int tabWidth = UIUtils.dp2px(92);
	private CourseController courseController = CourseController.getInstance();
	/**
	 * 界面创建完成的时候 进行页面的加载，包括头部导航条的初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pages = new ArrayList<Page>();
		datas = new ArrayList<BaseSearch>();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Splits the screen width evenly across the tabs; with a 1080-pixel screen and four
		// categories each tab is 270 pixels wide. This must happen before setViewPager, which
		// builds the tabs through createTabView.
		tabWidth = dm.widthPixels / categories.length;
		setContentView(R.layout.activity_basiccourse);
		setTitle("基础必修");
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		smartTabLayout = (SmartTabLayout) findViewById(R.id.tab);
		categories = CourseController.BasicCourse.values();
		//设置头部文字颜色
		smartTabLayout.setDefaultTabTextColor(getResources().getColorStateList(R.color.color_blue_gray_text));
		// Set before setViewPager so that the tabs built from the adapter come from createTabView.
		smartTabLayout.setCustomTabView(this);
		viewPager.setAdapter(new ViewPageAdapter(createPages()));
		smartTabLayout.setViewPager(viewPager);
		smartTabLayout.setOnPageChangeListener(this);
		//加载默认第一页的课程列表
		if (pages.size() > 0) {
			pages.get(0).loadData(true);
		}

	}

	/**
	 * 初始化tab头部
	 */
	@Override
	public View createTabView(ViewGroup viewGroup, int position, PagerAdapter pagerAdapter) {
		TextView text = new TextView(this);
		text.setText(categories[position].getName());
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		text.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		text.setGravity(Gravity.CENTER);
		text.setTextColor(getResources().getColorStateList(R.color.color_blue_gray_tab));
		return text;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
	/**
	 * 选中界面 进行数据的加载
	 */
	@Override
	public void onPageSelected(int position) {
		// Every selection reloads from scratch, since the shared list may still hold another
		// category's courses.
		pages.get(position).loadData(true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.ll_online: {
				// The row's tag must hold an Integer index into datas; the id of that entry is
				// passed to the player under the extra "id".
				int pos = (Integer) view.getTag();
				Intent itJumpToDetail = new Intent(BasisCourseActivity.this,OnlineVideoPlayActivity.class);
				itJumpToDetail.putExtra("id", datas.get(pos).id);
				startActivity(itJumpToDetail);
			}
			break;
			default:
				break;
		}
	}
	/**
	 * 创建页面数据
	 */
	private List<View> createPages() {

		List<View> result = new ArrayList<View>();
		// Pages are appended in category order, which keeps pages, categories and the ViewPager
		// positions aligned index for index.
		for (CourseController.BasicCourse category : categories) {
			Page page = new Page();
			pages.add(page);
			result.add(page.createPageView(category, this,BasisCourseActivity.this));
		}
		return result;
	}
	/**
	 * 每个page的逻辑
	 */
	class Page implements LoadMoreListView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

		private LoadMoreListView listView;
		private OnlineCourseAdapter adapter;
		/**
		 * Inflated once; a later call to createPageView only changes category and returns the same
		 * view.
		 */
		private View pageView;
		private CourseController.BasicCourse category;
		private SwipeRefreshLayout layout_refresh;
		private View layout_noData;
		public Page() {

		}
		/**
		 * 创建页面视图
		 */
		public View createPageView(CourseController.BasicCourse category, Context context,View.OnClickListener listener) {
			this.category = category;
			if (pageView == null) {
				pageView = LayoutInflater.from(context).inflate(R.layout.layout_view_page, null);
				//初始化刷新layout
				layout_refresh = (SwipeRefreshLayout) pageView.findViewById(R.id.layout_refresh);
				layout_refresh.setColorSchemeResources(R.color.center);
				layout_refresh.setProgressBackgroundColor(android.R.color.white);
				layout_refresh.setSize(SwipeRefreshLayout.DEFAULT);
				//暂无数据
				layout_noData = pageView.findViewById(R.id.layout_noData);
				listView = (LoadMoreListView) pageView.findViewById(R.id.lv_list);
				// Every page's adapter wraps the same datas list, which is why a refresh notifies
				// all of them.
				adapter = new OnlineCourseAdapter(context,datas,listener);
				listView.setAdapter(adapter);
				listView.setLoadMore(true);
				listView.setOnLoadMoreListener(this);
				//添加刷新的回调事件
				layout_refresh.setOnRefreshListener(this);
			}
			return pageView;
		}
		public List<BaseSearch> getData() {
			return datas;
		}
		/**
		 * 加载分类数据
		 * @param refresh  是否是刷新 true 刷新   false 为加载更多
		 */
		public void loadData(final boolean refresh) {
			int id;
			String opt;
			if (refresh) {
				// A refresh empties the list before the request, so the reply becomes its whole
				// content. Every page's list shows this one list, so each is told.
				id = 0;
				datas.clear();
				for (Page page : pages) {
					page.adapter.notifyDataSetChanged();
				}
				opt = "down";
			} else {
				// A load-more request uses the smallest id in the list as its cursor, or 1 when
				// the list is empty; with ids 57, 42 and 50 it sends 42 with "up".
				if (datas.size() == 0) {
					id = 1;
				} else {
					id = datas.get(0).id;
					for (int i = 1; i < datas.size(); i++) {
						if (id > datas.get(i).id) {
							id = datas.get(i).id;
						}
					}
				}
				opt = "up";
			}
			// Maps the category to the type code sent with the request; a category outside these
			// four is sent as 0.
			int type = 0;
			if (category == CourseController.BasicCourse.Doctor) {
				type = 5;
			}else if(category== CourseController.BasicCourse.Nurse){
				type = 6;
			}else if(category== CourseController.BasicCourse.Management){
				type = 8;
			}else if(category== CourseController.BasicCourse.Technician){
				type = 7;
			}
			// Requests a page of 10 courses using the cursor id, the direction in opt and the type
			// code.
			courseController.collegeList(id, opt, 10,type,"", new TaskListener<List<OnlineCourse>>() {

				@Override
				public void onTaskStart() {

				}

				@Override
				public void onTaskSuccess(List<OnlineCourse> onlineCourses) {
					// The answer for a page the user has left is dropped: the list now holds the
					// shown page's courses.
					if (categories[viewPager.getCurrentItem()] != category) {
						return;
					}
					// A refresh's answer replaces the list, also when refreshes overlap.
					if (refresh) {
						datas.clear();
					}
					datas.addAll(onlineCourses);
					// The empty branch does not notify the adapter again; a refresh already told
					// every adapter when it cleared the list.
					if (datas.size() == 0) {
						listView.setVisibility(View.GONE);
						layout_noData.setVisibility(View.VISIBLE);
					} else {
						adapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						layout_noData.setVisibility(View.GONE);
					}
				}

				@Override
				public void onTaskFaild(int errorCode, String errorMessage) {


				}

				@Override
				public void onTaskFinish() {
					// Only a load-more call ends the list's loading footer; the swipe spinner is
					// stopped in both cases.
					if (!refresh)
						listView.loadMoreFinish();
					layout_refresh.setRefreshing(false);
				}
			});
		}

		@Override
		public void onLoadMore() {
			loadData(false);
		}

		@Override
		public void onRefresh() {
			loadData(true);
		}
	}
}
