/*
 * Shows a single list of online courses of type 11 fetched through CourseController.collegeList,
 * with pull-to-refresh and load-more. onCreate wires the list, the refresh layout and an adapter
 * over datas, then starts a refresh; onRefresh and onLoadMore call loadData with true and false.
 * Each answer is appended to datas, then either the list or the no-data view is shown depending on
 * whether anything is loaded, and a failure shows its reason as a toast. Tapping a course's online
 * view opens the video player with that course's id.
 */
package com.sysavex.doctor.ui.college.collegenew;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.android.widget.LoadMoreListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.college.adapter.OnlineCourseAdapter;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class InformationServeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, LoadMoreListView.OnLoadMoreListener {

    private LoadMoreListView xListView;

    private SwipeRefreshLayout layout_refresh;

    private OnlineCourseAdapter adapter;

    private View layout_noData;

    /**
     * Created once in onCreate before the first load and afterwards only cleared or appended to,
     * so the adapter keeps working on the same list.
     */
    private List<BaseSearch> datas;

    CourseController courseController = CourseController.getInstance();

    // 网络请求数据
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_service);

        layout_refresh = (SwipeRefreshLayout)findViewById(R.id.layout_refresh);
        layout_noData = findViewById(R.id.layout_noData);

        setTitle("血透管理");

        xListView = (LoadMoreListView)findViewById(R.id.lv_serviceList);
        xListView.setLoadMore(true);
        xListView.setOnLoadMoreListener(this);
        layout_refresh.setOnRefreshListener(this);
        layout_refresh.setColorSchemeResources(R.color.center);
        layout_refresh.setProgressBackgroundColor(android.R.color.white);
        layout_refresh.setSize(SwipeRefreshLayout.DEFAULT);
        
        datas = new ArrayList<BaseSearch>();
        adapter = new OnlineCourseAdapter(this, datas, this);
        xListView.setAdapter(adapter);
        // The first load runs as a refresh from id 0.
        loadData(true);
    }

    private void loadData(final boolean refresh) {

        int id = 0;
        String opt = "";
        if (refresh) {
            id = 0;
            // Emptying and redrawing before the request lets a refresh answer simply append to an
            // empty list.
            datas.clear();
            adapter.notifyDataSetChanged();
            opt = "down";

        } else {
            if (datas.size() == 0) {
                id = 1;
            } else {
                // smallest id loaded so far, used as the paging cursor
                id = datas.get(0).id;
                // For loaded ids 40, 37 and 39 the cursor becomes 37, which is requested with opt
                // "up".
                for (int i = 1; i < datas.size(); i++) {
                    if (id > datas.get(i).id) {
                        id = datas.get(i).id;
                    }
                }
            }
            opt = "up";
        }

        // Uses the same paging arguments as EliteActivity's pages, with a fixed category type of
        // 11 and ten courses per request.
        courseController.collegeList(id, opt, 10, 11, "", new TaskListener<List<OnlineCourse>>() {

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskSuccess(List<OnlineCourse> onlineCourses) {
                // Appended for both refresh and load-more, because a refresh already emptied datas
                // in loadData.
                datas.addAll(onlineCourses);

                if (datas.size() > 0) {
                    adapter.notifyDataSetChanged();
                    xListView.setVisibility(View.VISIBLE);
                    layout_noData.setVisibility(View.GONE);
                } else {
                    xListView.setVisibility(View.GONE);
                    layout_noData.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {
                layout_refresh.setRefreshing(false);
                // Only load-more requests end the list's load-more state, while the refresh
                // spinner is cleared for both kinds.
                if (!refresh) {
                    xListView.loadMoreFinish();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_online:
                // The tapped view's tag is read as an index into datas; the adapter received this
                // activity as its click listener in onCreate.
                int tag = (Integer)v.getTag();
                Intent itJumpToDetail = new Intent(this, OnlineVideoPlayActivity.class);
                itJumpToDetail.putExtra("id", datas.get(tag).id);
                startActivity(itJumpToDetail);
                break;
        }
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
