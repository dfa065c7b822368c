/*
 * Shows one swipeable page of online courses for each EliteImprove category, under a tab strip
 * whose tab views this activity builds. onCreate makes one Page per category through createPages
 * and gives their views to the pager. Building the first tab, or later selecting any page, calls
 * that Page's loadData, which fetches courses from CourseController.collegeList. All pages share
 * one course list, datas, so a load clears it and notifies every page's adapter, and the callback
 * keeps an answer only if its tab is still shown. Pulling down reloads from the start, reaching
 * the list end pages further using the smallest loaded id as cursor, and tapping a course's online
 * view opens the video player with that course's id.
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
import android.widget.AdapterView;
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
import com.sysavex.doctor.ui.consultation.ArticleGuideDetailActivity;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class EliteActivity extends BaseActivity implements SmartTabLayout.TabProvider,
        ViewPager.OnPageChangeListener, View.OnClickListener {

    SmartTabLayout smartTabLayout;

    ViewPager viewPager;

    /**
     * Starting width of 126 dp in pixels; onCreate replaces it with an equal share of the screen
     * width before any tab view reads it.
     */
    private int tabWidth = UIUtils.dp2px(126F);

    /**
     * Tab position, page index and category follow the enum's declaration order, so categories[i]
     * is the category of pages.get(i) and of pager item i.
     */
    CourseController.EliteImprove[] categories = CourseController.EliteImprove.values();

    /**
     * Filled by createPages in the same order as categories; onPageSelected and createTabView
     * index into it by tab position.
     */
    private List<Page> pages = new ArrayList<Page>();

    /**
     * One list backs every page's adapter, so at any time it holds the courses of a single
     * category, the one loaded last.
     */
    private List<BaseSearch> datas = new ArrayList<BaseSearch>();

    CourseController courseController = CourseController.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1080 px wide screen with three categories gives 360 px per tab.
        tabWidth = dm.widthPixels / categories.length;
        setContentView(R.layout.activity_basiccourse);

        viewPager = (ViewPager)findViewById(R.id.viewPager);
        smartTabLayout = (SmartTabLayout)findViewById(R.id.tab);
        smartTabLayout.setDefaultTabTextColor(getResources().getColorStateList(R.color.color_blue_gray_text));
        // Set before the pager is attached, so the tab strip builds each tab through
        // createTabView.
        smartTabLayout.setCustomTabView(this);
        // createPages fills pages here, so pages is no longer empty when tab 0's view is built and
        // starts the first load.
        viewPager.setAdapter(new ViewPageAdapter(createPages()));
        smartTabLayout.setViewPager(viewPager);
        // Page changes come back to onPageSelected, which loads the tab that is now shown.
        smartTabLayout.setOnPageChangeListener(this);
        setTitle("精英提高");
    }

    @Override
    public View createTabView(ViewGroup viewGroup, int position, PagerAdapter adapter) {
        TextView textView = new TextView(this);
        textView.setText(categories[position].getName());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F);
        textView.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getResources().getColorStateList(R.color.color_blue_gray_tab));
        // This runs once per tab; only the first tab's view loads the first page. The size check
        // covers the case where pages is still empty.
        viewPager.setSelected(true);
        if (position == 0 && pages.size() > 0) {
            pages.get(0).loadData(true);
        }
        return textView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Always a refresh: switching tabs empties the shared list and fetches the new category
        // from its start.
        pages.get(position).loadData(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_online:
                // The tapped view's tag is read as an index into datas; each Page's adapter
                // receives this activity as its click listener in createPageView.
                int tag = (Integer)v.getTag();
                Intent itJumpToDetail = new Intent(this, OnlineVideoPlayActivity.class);
                itJumpToDetail.putExtra("id", datas.get(tag).id);
                startActivity(itJumpToDetail);
                break;
        }
    }

    /**
     * Builds one Page per category in enum order and returns their views for the pager adapter, so
     * index i in pages and in the result refers to the same category.
     */
    private List<View> createPages() {
        List<View> result = new ArrayList<View>();
        for (CourseController.EliteImprove category : categories) {
            Page page = new Page();
            pages.add(page);
            result.add(page.createPageView(category, this, this));
        }
        return result;
    }

    /**
     * Holds the views and loading logic of one tab; because each Page's adapter wraps the
     * activity's shared datas list, Pages differ only in category and in which views they update.
     */
    class Page implements AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener {

        /**
         * 分类
         */
        private CourseController.EliteImprove category;

        /**
         * PageView
         */
        private View pageView;

        /**
         * SwipeRefreshLayout
         */
        private SwipeRefreshLayout layout_refresh;

        /**
         * LoadMoreListView
         */
        private LoadMoreListView listView;
        
        
        private View layout_noData;

        private OnlineCourseAdapter adapter;

        public View createPageView(CourseController.EliteImprove category, Context context,
                View.OnClickListener onClickListener) {
            this.category = category;

            // Views are inflated and wired only once; a repeat call only updates the category and
            // returns the existing view.
            if (pageView == null) {

                pageView = LayoutInflater.from(context).inflate(R.layout.layout_view_page, null);
                layout_refresh = (SwipeRefreshLayout)pageView.findViewById(R.id.layout_refresh);
                layout_refresh.setColorSchemeResources(R.color.center);
                layout_refresh.setProgressBackgroundColor(android.R.color.white);
                layout_refresh.setSize(SwipeRefreshLayout.DEFAULT);
                layout_noData = pageView.findViewById(R.id.layout_noData);
                listView = (LoadMoreListView)pageView.findViewById(R.id.lv_list);

                // The adapter wraps the shared datas list, not a per-page copy.
                adapter = new OnlineCourseAdapter(context, datas, onClickListener);
                listView.setAdapter(adapter);
                listView.setLoadMore(true);
                listView.setOnLoadMoreListener(this);
                layout_refresh.setOnRefreshListener(this);
            }
            return pageView;
        }

        public List<BaseSearch> getData() {
            return datas;
        }

        /**
         * With refresh true it asks from id 0 with opt "down"; with false it asks for the courses
         * after the smallest loaded id with opt "up". Each request asks for ten.
         */
        public void loadData(final boolean refresh) {

            int id = 0;
            String opt = "";
            if (refresh) {
                id = 0;
                datas.clear();
                // Every page's list shows the shared list, so each is told.
                for (Page page : pages) {
                    page.adapter.notifyDataSetChanged();
                }
                opt = "down";

            } else {
                // When nothing is loaded yet, a load-more starts from id 1.
                if (datas.size() == 0) {
                    id = 1;
                } else {
                    // smallest id loaded so far, used as the paging cursor
                    id = datas.get(0).id;
                    // For loaded ids 15, 12 and 18 the loop leaves 12 as the cursor.
                    for (int i = 1; i < datas.size(); i++) {
                        if (id > datas.get(i).id) {
                            id = datas.get(i).id;
                        }
                    }
                }
                opt = "up";
            }

            // Maps the category to the type number sent to collegeList; any category other than
            // these three sends 0.
            int cateType = 0;
            if (category == CourseController.EliteImprove.Access) {
                cateType = 9;
            } else if (category == CourseController.EliteImprove.Clinical) {
                cateType = 10;
            } else if (category == CourseController.EliteImprove.BloodManagement) {
                cateType = 3;
            }

            // The arguments are cursor id, direction, page size 10, category type and an empty
            // string.
            courseController.collegeList(id, opt, 10, cateType, "", new TaskListener<List<OnlineCourse>>() {

                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskSuccess(List<OnlineCourse> onlineCourses) {
                    // The answer for a tab the user has left is dropped: the list now holds the
                    // shown tab's courses.
                    if (categories[viewPager.getCurrentItem()] != category) {
                        return;
                    }
                    // A refresh's answer replaces the list, also when refreshes overlap.
                    if (refresh) {
                        datas.clear();
                    }
                    // On a load-more the new courses go after the rows already shown.
                    datas.addAll(onlineCourses);

                    // An empty list after the append hides the list, and shows the no-data view
                    // instead; the refresh layout stays, so the user can pull again.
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
                public void onTaskFaild(int errorCode, String reason) {

                }

                @Override
                public void onTaskFinish() {
                    // loadMoreFinish runs only for load-more requests, while the refresh spinner
                    // is cleared here for both kinds, also when the answer was dropped.
                    if (!refresh) {
                        listView.loadMoreFinish();
                    }
                    layout_refresh.setRefreshing(false);
                }
            });
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent itJumpToDetail = new Intent(EliteActivity.this, ArticleGuideDetailActivity.class);
            // The item position is lowered by one before indexing datas, so position 1 opens the
            // first course, flagged as a guide detail.
            itJumpToDetail.putExtra("id", datas.get(position - 1).id);
            itJumpToDetail.putExtra("isGuideDetail", true);
            startActivity(itJumpToDetail);
        }

        @Override
        public void onLoadMore() {
            // Reaching the list end pages further using the smallest-id cursor.
            loadData(false);
        }

        @Override
        public void onRefresh() {
            // Pulling down restarts this tab's list from the beginning.
            loadData(true);
        }
    }
}
