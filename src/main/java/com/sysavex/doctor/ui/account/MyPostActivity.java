/*
 * Lists the user's own discussion posts with pull-to-refresh and load-more, and opens a post's
 * detail screen on tap. loadData picks a cursor id and direction and calls
 * DiscussionsController.myPost. On success it replaces or extends posts, which PostListAdapter
 * shares, and shows an empty-state scroll view when nothing is left. A write button starts the
 * posting screen for a result, and a successful send triggers a full reload.
 */
package com.sysavex.doctor.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.widget.LoadMoreListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.DiscussionsController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.PostList;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.discussions.PostDetailActivity;
import com.sysavex.doctor.ui.discussions.PostedActivity;
import com.sysavex.doctor.ui.discussions.adapter.PostListAdapter;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MyPostActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMoreListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private PostListAdapter adapter;
    private LoadMoreListView lv_my_post;
    private DiscussionsController discussionsController = DiscussionsController.getInstance();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Shared by reference with the adapter; it is changed only inside the myPost success callback,
     * followed by notifyDataSetChanged.
     */
    private List<PostList> posts;
    private ScrollView room_scroll;
    private TextView btn_write_post;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_post);

        setTitle("我的帖子");
        lv_my_post = (LoadMoreListView) findViewById(R.id.lv_my_post);
        room_scroll = (ScrollView) findViewById(R.id.room_scroll);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColor(R.color.white);
        refreshLayout.setColorSchemeResources(R.color.center);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        btn_write_post = (TextView) findViewById(R.id.btn_write_post);
        btn_write_post.setOnClickListener(this);

        lv_my_post.setLoadMore(true);
        lv_my_post.setOnLoadMoreListener(this);
        lv_my_post.setOnItemClickListener(this);
        posts = new ArrayList<>();
        adapter = new PostListAdapter(posts, this);
        lv_my_post.setAdapter(adapter);
        // The initial load runs only after the adapter is attached, so the success callback can
        // notify it.
        loadData(true);
    }

    @Override
    public void onRefresh() {
        loadData(true);

    }

    @Override
    public void onLoadMore() {
        loadData(false);
    }

    /**
     * Refresh sends id 0 with "down". Load more sends "up" with the smallest id currently in
     * posts, found by a linear scan rather than by taking the last element; for ids [40, 12, 35]
     * it sends 12, and an empty list sends 0.
     */
    public void loadData(final boolean refresh) {
        String opt;
        int id;
        if (refresh) {
            opt = "down";
            id = 0;
        } else {
            opt = "up";
            if (posts.size() > 0) {
                id = posts.get(0).id;
                for (int i = 0; i < posts.size(); i++) {
                    if (id > posts.get(i).id) {
                        id = posts.get(i).id;
                    }
                }
            } else {
                id = 0;
            }
        }
        // The third argument is passed as the string "100".
        discussionsController.myPost(id, opt, "100", new TaskListener<List<PostList>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<PostList> newPosts) {
                // The old posts are cleared only when the response arrives, so they stay visible
                // during the fetch and are kept if the request fails.
                if (refresh) {
                    posts.clear();
                }
                posts.addAll(newPosts);
                // room_scroll serves as the empty-state view and is shown only when no posts
                // remain after merging.
                if (posts.size() == 0) {
                    room_scroll.setVisibility(View.VISIBLE);
                } else {
                    room_scroll.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {
                // The refresh spinner is stopped after every request, while loadMoreFinish is
                // called only for load-more requests.
                refreshLayout.setRefreshing(false);
                if (!refresh) {
                    lv_my_post.loadMoreFinish();
                }

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent(this, PostDetailActivity.class);
        // The click position is used directly as an index into posts.
        it.putExtra("id", posts.get(position).id);
        startActivity(it);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_write_post:
                Intent itJumpToPosted = new Intent(this, PostedActivity.class);
                // The request code is matched in onActivityResult.
                startActivityForResult(itJumpToPosted, PostedActivity.REQUEST_SEND_POSTED);
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PostedActivity.REQUEST_SEND_POSTED) {
            // The list is reloaded only when the posting screen returns RESULT_SEND_SUCCESS.
            if (resultCode == PostedActivity.RESULT_SEND_SUCCESS) {
                loadData(true);
            }
        }
    }
}
