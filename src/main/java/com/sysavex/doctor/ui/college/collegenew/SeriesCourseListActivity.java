/*
 * Lists the courses of one series, chosen by the cs_id extra, with pull-to-refresh and load-more
 * paging in pages of 10. onCreate sets up the list and adapter over the datas list and loads the
 * first page. onRefresh and onLoadMore both go through loadData, which works out a paging id and
 * direction, appends the results and switches to the empty view when there are none. Tapping a row
 * opens OnlineVideoPlayActivity for that course.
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

import java.util.ArrayList;
import java.util.List;

public class SeriesCourseListActivity extends BaseActivity implements
        LoadMoreListView.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private CourseController courseController = CourseController.getInstance();
    private OnlineCourseAdapter adapter;
    /**
     * Rows shown by the adapter; every change to this list is followed by notifyDataSetChanged.
     */
    private List<BaseSearch> datas;
    private SwipeRefreshLayout layout_refresh;
    private LoadMoreListView lv_serviceList;
    private View layout_noData;
    /**
     * Series id from the intent, 0 when missing, sent with every page request.
     */
    int cs_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_service);

        cs_id = getIntent().getIntExtra("cs_id", 0);
        setTitle(getIntent().getStringExtra("title"));
        layout_refresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        layout_refresh.setOnRefreshListener(this);
        layout_refresh.setColorSchemeResources(R.color.center);
        layout_refresh.setProgressBackgroundColor(android.R.color.white);
        layout_refresh
                .setSize(SwipeRefreshLayout.DEFAULT);
        lv_serviceList = (LoadMoreListView) findViewById(R.id.lv_serviceList);
        layout_noData = findViewById(R.id.layout_noData);
        lv_serviceList.setLoadMore(true);
        lv_serviceList.setOnLoadMoreListener(this);
        datas = new ArrayList<>();
        // The activity is passed in as the adapter's click listener, so row taps arrive in
        // onClick.
        adapter = new OnlineCourseAdapter(this, datas, this);
        lv_serviceList.setAdapter(adapter);
        loadData(true);
    }


    private void loadData(final boolean refresh) {
        String opt;
        //分页基准 id
        int id;

        // A refresh clears the rows first and asks with opt "down". Because the list is already
        // empty at the size check, the request id is 0.
        if (refresh) {
            datas.clear();
            adapter.notifyDataSetChanged();
            opt = "down";
            if (datas.size() == 0) {
                id = 0;
            } else {
                id = datas.get(0).id;
                for (int i = 1; i < datas.size(); i++) {
                    if (id < datas.get(i).id) {
                        id = datas.get(i).id;
                    }
                }
            }
        } else {
            // Load more pages from the smallest id currently listed, with opt "up". For ids 30, 25
            // and 27 the loop keeps 25; an empty list sends 0.
            if (datas.size() == 0) {
                id = 0;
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

        // Asks for at most 10 courses of series cs_id, starting from the boundary id.
        courseController.seriesCourseDetialList(cs_id, id, opt, 10, new TaskListener<List<OnlineCourse>>() {


            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<OnlineCourse> onlineCourses) {
                // Results are appended; after a refresh the list was already emptied, so they make
                // up the whole list.
                datas.addAll(onlineCourses);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {

            }

            @Override
            public void onTaskFinish() {
                // Runs after both success and failure. It ends the load-more footer only for
                // load-more requests, shows the list or the no-data view by row count, and stops
                // the refresh spinner.
                if (!refresh) {
                    lv_serviceList.loadMoreFinish();
                }

                if (datas.size() > 0) {
                    lv_serviceList.setVisibility(View.VISIBLE);
                    layout_noData.setVisibility(View.GONE);
                } else {
                    lv_serviceList.setVisibility(View.GONE);
                    layout_noData.setVisibility(View.VISIBLE);
                }
                layout_refresh.setRefreshing(false);
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        switch (id) {
            case R.id.ll_online:
                // The view's tag is read as the row's position in datas and unboxed to int.
                int pos = (int) v.getTag();
                intent = new Intent(this, OnlineVideoPlayActivity.class);
                intent.putExtra("id", datas.get(pos).id);
                startActivity(intent);
                break;
            default:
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
