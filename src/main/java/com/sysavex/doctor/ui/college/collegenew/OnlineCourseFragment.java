/*
 * Shows a recommended-courses screen: a list whose header holds a banner pager and four shortcut
 * views, followed by a course section and an interview section. On creation and on each
 * pull-to-refresh, three requests start. Banner results fill the pager directly. Course and
 * interview results are kept in their own lists and merged into the list data only after both have
 * finished, which is tracked by request_count. Clicks on the views handled here go to onClick,
 * which opens an activity chosen by view id.
 */
package com.sysavex.doctor.ui.college.collegenew;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.widget.all_powerfulindicator.AllPowerfulIndicaor;
import com.android.widget.all_powerfulindicator.FixedSpeedScroller;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.InformationController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Banner;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.Constant;
import com.sysavex.doctor.model.Interview;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.ui.ViewPageAdapter;
import com.sysavex.doctor.ui.college.HistoryVideoActivity;
import com.sysavex.doctor.ui.college.InterviewDetailActivity;
import com.sysavex.doctor.ui.college.adapter.OnlineCourseAdapter;
import com.sysavex.doctor.ui.consultation.ArticleGuideDetailActivity;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class OnlineCourseFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ViewPager viewPager;
    private LayoutInflater inflate;
    private ImageLoader imageLoader = ImageLoadHelper.getImageLoader();
    private DisplayImageOptions imageOptions = ImageLoadHelper.createPastPlayImageOptions();
    /**
     * Backing list of listAdapter. refreshData rebuilds it in place so the adapter keeps the same
     * reference, and onClick indexes it with row tags.
     */
    private List<BaseSearch> datas;
    private View head;
    /**
     * Page views shared with viewPagerAdapter. loadBanner refills this list in place rather than
     * replacing it, so the adapter sees the new pages.
     */
    private List<View> imgDatas;
    private AllPowerfulIndicaor allPowerfulIndicaor;
    private ViewPageAdapter viewPagerAdapter;
    private OnlineCourseAdapter listAdapter;
    private InformationController informationController = InformationController.getInstance();
    private CourseController courseController = CourseController.getInstance();
    private List<Interview> interviewList;
    private List<OnlineCourse> onlineCourseList;
    /**
     * Replaced by each non-null banner result. Its order matches the pager pages, which the banner
     * click relies on to pick the right banner.
     */
    private List<Banner> bannerList;
    private SwipeRefreshLayout layout_refresh;
    private ListView xListView;
    /**
     * Makes goOnScroll run only after the first non-empty banner load, not again on each refresh.
     */
    private boolean is_First = true;


    /**
     * Counts how many of the course and interview requests have finished in the current round. On
     * reaching REQUEST_SIZE it is reset to 0 and the list is rebuilt.
     */
    private int request_count = 0;
    /**
     * Number of finished requests needed before refreshData runs. refreshData also adds the
     * interview section only while this is 2.
     */
    private int REQUEST_SIZE = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_online_course, container, false);

/**
 * 下拉刷新
 */
        layout_refresh = (SwipeRefreshLayout) ret.findViewById(R.id.layout_refresh);
        layout_refresh.setOnRefreshListener(this);
        layout_refresh.setColorSchemeResources(R.color.center); //设置进度影印文颜色（环图颜色）
        layout_refresh.setProgressBackgroundColor(android.R.color.white);// 设置进度图的背景色
        layout_refresh.setSize(SwipeRefreshLayout.DEFAULT);//设置进度图的大小。只能是LARGE或者DEFAULT
        //一进来就显示刷新状态
        layout_refresh.setRefreshing(true);
        // Creates every list and adapter before onActivityCreated starts the loads whose callbacks
        // write into them.
        initView(ret);
        return ret;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Banners are applied as soon as they arrive; only the course and interview loads wait for
        // each other before the list is redrawn.
        loadBanner();
        loadData();
        loadInterview(true);
    }

    private void initView(View view) {
        onlineCourseList = new ArrayList<>();
        interviewList = new ArrayList<>();
        bannerList = new ArrayList<>();
        imgDatas = new ArrayList<>();
        // Kept so that loadBanner can inflate one page view per banner later.
        inflate = LayoutInflater.from(getActivity());
        datas = new ArrayList<>();
        listAdapter = new OnlineCourseAdapter(getActivity(), datas, this);
        viewPagerAdapter = new ViewPageAdapter(imgDatas);
        xListView = (ListView) view.findViewById(R.id.list_course);
        //得到头部view
        head = inflate.inflate(R.layout.item_viewpager, null);
        viewPager = (ViewPager) head.findViewById(R.id.viewPager2);
        setViewPagerScrollSpeed();
        // The header is added before setAdapter, which older ListView versions require.
        xListView.addHeaderView(head);
        //为ViewPager绑定适配器
        viewPager.setAdapter(viewPagerAdapter);
        allPowerfulIndicaor = (AllPowerfulIndicaor) head.findViewById(R.id.allPowerfulIndicaor);
        curPosition = viewPager.getCurrentItem();
        xListView.setAdapter(listAdapter);
        View tv_basis = head.findViewById(R.id.tv_basis);
        View tv_jingying = head.findViewById(R.id.tv_jingying);
        View tv_server = head.findViewById(R.id.tv_serve);
        View tv_course = head.findViewById(R.id.tv_course);
        tv_basis.setOnClickListener(this);
        tv_jingying.setOnClickListener(this);
        tv_server.setOnClickListener(this);
        tv_course.setOnClickListener(this);
    }

    private void loadBanner() {
        informationController.loadBanner(new TaskListener<List<Banner>>() {
            @Override
            public void onTaskStart() {
                LogUtils.d("推荐课程", "banner-start");
            }

            @Override
            public void onTaskSuccess(List<Banner> banners) {
                // A null result leaves the current pages and bannerList untouched.
                if (banners != null) {
                    bannerList.clear();
                    bannerList = banners;
                    imgDatas.clear();
                    if (banners.size() > 0) {
                        for (int i = 0; i < banners.size(); i++) {
                            ImageView imageView = (ImageView) inflate.inflate(R.layout.item_information_banner, null);
                            imgDatas.add(imageView);
                            // imgDatas was cleared above, so index i is the view just added for
                            // banner i.
                            imageLoader.displayImage(banners.get(i).img, (ImageView) imgDatas.get(i), imageOptions);
                            imageView.setOnClickListener(OnlineCourseFragment.this);
                        }
                        // The indicator is told the new page count on every non-empty load, for
                        // example 3 pages for 3 banners.
                        allPowerfulIndicaor.setViewPager(viewPager, imgDatas.size());
                        if (is_First) {
                            allPowerfulIndicaor.goOnScroll();
                            is_First = false;
                        }
                    }
                    // Also told when no banner came back, so the old pages leave the pager.
                    viewPagerAdapter.notifyDataSetChanged();
                    LogUtils.d("推荐课程", "banner个数");
                }
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {
                layout_refresh.setRefreshing(false);
            }

        });
    }

    private void loadData() {
        courseController.recommend(new TaskListener<List<OnlineCourse>>() {
            @Override
            public void onTaskStart() {
                LogUtils.d("推荐课程", "开始");

            }

            @Override
            public void onTaskSuccess(List<OnlineCourse> onlineCourses) {
                // Only the stored list changes here; the screen is not updated until refreshData
                // merges it into datas.
                onlineCourseList.clear();
                onlineCourseList.addAll(onlineCourses);
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                UIUtils.toast(reason);
                LogUtils.d("推荐课程", "失败");
            }

            @Override
            public void onTaskFinish() {
                layout_refresh.setRefreshing(false);
                // 课程和专访两个请求都结束后再刷新列表
                synchronized (this) {
                    // For example, if courses finish first the count goes 0→1. When interviews
                    // then finish it reaches 2, is reset to 0, and the list is rebuilt once.
                    request_count++;
                    if (request_count == REQUEST_SIZE) {
                        request_count = 0;
                        refreshData();
                    }
                }
            }
        });
    }

    int curPosition;

    public void loadInterview(final boolean refresh) {
        courseController.interviewList(0, "down", 1, new TaskListener<List<Interview>>() {

            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Interview> inter) {
                interviewList.clear();
                interviewList.addAll(inter);
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {
                layout_refresh.setRefreshing(false);
                synchronized (this) {
                    // This is the same counter as in the course listener, so whichever of the two
                    // finishes second triggers the rebuild.
                    request_count++;
                    if (request_count == REQUEST_SIZE) {
                        request_count = 0;
                        refreshData();
                    }
                }
            }

        });
    }

    public void refreshData() {
        // With 3 courses and 2 interviews, datas becomes 7 items: index 0 is the course title
        // (title_type 1), 1–3 are courses, 4 is the interview title (title_type 2), and 5–6 are
        // interviews.
        datas.clear();
        BaseSearch title = new BaseSearch("推荐课程", 6);
        title.title_type = 1;
        datas.add(title);
        datas.addAll(onlineCourseList);
        if (REQUEST_SIZE == 2) {
            BaseSearch title2 = new BaseSearch("热点专访", 6);
            title2.title_type = 2;
            datas.add(title2);
            datas.addAll(interviewList);
        }
        // The adapter also gets the course list separately, alongside the merged datas it already
        // holds.
        listAdapter.setOnlineCourseList(onlineCourseList);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_basis:
                Intent basisIntent = new Intent(getActivity(), BasisCourseActivity.class);
                startActivity(basisIntent);
                break;
            case R.id.tv_jingying:
                Intent eliteIntent = new Intent(getActivity(), EliteActivity.class);
                startActivity(eliteIntent);
                break;
            case R.id.tv_serve:
                Intent serveIntent = new Intent(getActivity(), InformationServeActivity.class);
                startActivity(serveIntent);
                break;
            case R.id.tv_course:
                Intent seriesIntent = new Intent(getActivity(), SeriesCoursesActivity.class);
                startActivity(seriesIntent);
                break;
            case R.id.ll_integral:
                Intent interviewIntent = new Intent(getActivity(), InterviewDetailActivity.class);
                // The view's tag is read as an index into datas. With 3 courses, the first
                // interview row must carry tag 5, not its position within the interview list.
                int interviewPosition = (int) v.getTag();
                interviewIntent.putExtra("id", datas.get(interviewPosition).id);
                startActivity(interviewIntent);
                break;
            case R.id.ll_online:
                Intent courseIntent = new Intent(getActivity(), OnlineVideoPlayActivity.class);
                int coursePosition = (int) v.getTag();
                // As with interviews, the tag counts the title at index 0, so the first course is
                // 1.
                int course_id = datas.get(coursePosition).id;
                courseIntent.putExtra("id", course_id);
                startActivity(courseIntent);
                break;
            case R.id.img:
                // The banner is picked by the pager's current page, not by the clicked view, so
                // the page order must match bannerList.
                Banner banner = bannerList.get(viewPager.getCurrentItem());
                if (banner.type == 0) {
                    Intent articleIntent = new Intent(getActivity(), ArticleGuideDetailActivity.class);
                    // Banner type 0 opens an article with type 3 and the banner URL. Any other
                    // type opens a past video. In both cases aid is a string parsed to an int id.
                    articleIntent.putExtra("id", Integer.parseInt(banner.aid));
                    articleIntent.putExtra("type", 3);
                    articleIntent.putExtra("url", banner.url);
                    startActivity(articleIntent);
                } else {
                    Intent videoIntent = new Intent(getActivity(), HistoryVideoActivity.class);
                    videoIntent.putExtra("id", Integer.parseInt(banner.aid));
                    videoIntent.putExtra("play_type", Constant.OLD);
                    startActivity(videoIntent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Starts all three loads again. request_count is back at 0 after the last rebuild, so the
        // course and interview pair is counted afresh.
        loadData();
        loadInterview(true);
        loadBanner();
    }


    // 通过反射替换ViewPager的Scroller以控制滑动速度
    private void setViewPagerScrollSpeed() {
        Field mScroller = null;

        try {
            // Reads the ViewPager's private mScroller field. If it is missing or cannot be set,
            // the caught exception leaves the pager with its own scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());

            // Must run after viewPager is assigned in initView, since the new scroller is built
            // from its context and set on that instance.
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
