/*
 * Shows a video's introduction followed by its comments in one list, with a box for posting a
 * comment. At start and on swipe refresh, loadIntroduce and loadComment(true) run together. Each
 * one's finish callback bumps netCount, and only the second finish stops the spinner and calls
 * refreshData. refreshData rebuilds the rows as the introduction, a title row, then the comments,
 * unless either request failed. Load-more and posting go through refreshComment instead, which
 * edits the comment rows in place without touching netCount.
 */
package com.sysavex.doctor.ui.college;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.widget.xlistview.XListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.BaseDetail;
import com.sysavex.doctor.model.Comment;
import com.sysavex.doctor.model.Constant;
import com.sysavex.doctor.model.Introduce;
import com.sysavex.doctor.ui.college.adapter.IntroduceAdapter;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the send button, the list's load-more and scroll events, and the
 * swipe-to-refresh gesture.
 */
public class PlayIntroduceFragment extends Fragment implements View.OnClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private XListView listView;
    private IntroduceAdapter adapter;
    /**
     * Rows handed to the adapter, of mixed types: after a full refresh, index 0 is the Introduce,
     * index 1 the title Comment, and comments follow from index 2.
     */
    private List<BaseDetail> datas;
    private LinearLayout ll_comment;
    private TextView tv_send_comment;
    private EditText et_write_comment;
    private CourseController courseController = CourseController.getInstance();

    /**
     * Sent with every controller request together with isOldPlay.
     */
    private int id;//视频id
    private boolean isOldPlay;

    /**
     * 首次加载所得到的数据
     */
    private Introduce introduce;
    /**
     * Comments from the latest comment request; refreshData copies them after the title row, and
     * their smallest id is the cursor for the next "up" page.
     */
    private List<Comment> commentData;
    /**
     * Each flag is set by the last answer of its request; if either is true, refreshData leaves
     * the rows as they were.
     */
    private boolean isCommentFailed;
    private boolean isIntroFailed;
    /**
     * 加载网络的次数
     */
    private final int NETWORK_COUNT = 2;
    /**
     * Counts finished requests of a paired load and is reset to 0 on reaching NETWORK_COUNT, so
     * both loads must finish before the rows are rebuilt; failures count too.
     */
    private int netCount = 0;

    private SwipeRefreshLayout layout_refresh;
    /**
     * The keys put here must match those read back in onCreateView.
     */
    public static PlayIntroduceFragment getInstance(int id, boolean isOldPlay) {
        PlayIntroduceFragment introduceFragment = new PlayIntroduceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putBoolean("isOldPlay", isOldPlay);
        introduceFragment.setArguments(bundle);
        return introduceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduce, null);
        // Missing arguments fall back to id 0 and isOldPlay true.
        id = getArguments().getInt("id", 0);
        isOldPlay = getArguments().getBoolean("isOldPlay", true);
        layout_refresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        layout_refresh.setOnRefreshListener(this);
        layout_refresh.setColorSchemeResources(R.color.center);
        layout_refresh.setProgressBackgroundColor(android.R.color.white);
        layout_refresh.setSize(SwipeRefreshLayout.DEFAULT);
        initView(view);
        return view;
    }

    private void initView(View view) {
        listView = (XListView) view.findViewById(R.id.list_introduce);
        // The list's own pull refresh is off, which is why onRefresh(XListView) is empty;
        // refreshing goes through the surrounding SwipeRefreshLayout, and load-more reaches
        // onLoadMore.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);
        datas = new ArrayList<>();
        commentData = new ArrayList<>();
        // The adapter shares datas, so every change to that list is followed by
        // notifyDataSetChanged.
        adapter = new IntroduceAdapter(getActivity(), this, datas);
        listView.setAdapter(adapter);

        ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
        et_write_comment = (EditText) view.findViewById(R.id.et_write_comment);
        tv_send_comment = (TextView) view.findViewById(R.id.tv_send_comment);
        tv_send_comment.setOnClickListener(this);
    }


    /**
     * 加载介绍
     */
    public void loadIntroduce() {
        // Only stores the result; the rows are rebuilt in onTaskFinish once the comment request
        // has also finished.
        courseController.playIntroduce(id, isOldPlay, new TaskListener<Introduce>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(Introduce result) {
                introduce = result;
                isIntroFailed = false;
            }

            @Override
            public void onTaskFaild(int code, String msg) {
                LogUtils.d("介绍", msg);
                isIntroFailed = true;
            }

            @Override
            public void onTaskFinish() {
                listView.stopLoadMore();
                // The time is passed in seconds, hence the division by 1000.
                listView.setRefreshTime(TimeFormatUtils.simpleTimeFormat(System.currentTimeMillis() / 1000));
                synchronized (this) {
                    netCount++;
                    // The second callback to finish sees 2 here: for example, intro finishes (1),
                    // comments finish (2), then the counter goes back to 0, the spinner stops and
                    // the rows are rebuilt.
                    if (netCount == NETWORK_COUNT) {
                        netCount = 0;
                        layout_refresh.setRefreshing(false);
                        refreshData();
                    }
                }

            }
        });
    }

    /**
     * Fetches up to 100 comments. With isCleanData it is half of a paired load and only feeds
     * refreshData; otherwise it asks for comments older than the smallest id held and appends
     * them.
     */
    public void loadComment(final boolean isCleanData) {
        int last_id = 0;
        String loadType;
        if (isCleanData) {
            // The old rows stay until refreshData rebuilds the list from both answers.
            loadType = "down";
        } else {
            loadType = "up";
            if (commentData.size() == 0) {
                last_id = 0;
            } else {
                // The cursor is the smallest id held: for ids 40, 12, 25 the loop leaves last_id
                // at 12.
                last_id = commentData.get(0).id;
                for (int i=1;i<commentData.size();i++){
                    if(last_id>commentData.get(i).id){
                        last_id = commentData.get(i).id;
                    }
                }
            }
        }
        courseController.getCommentList(last_id, loadType, 100, id, isOldPlay, new TaskListener<List<Comment>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Comment> comments) {
                if (comments != null) {
                    // The answer replaces commentData rather than adding to it; a null answer
                    // keeps the previous comments.
                    commentData.clear();
                    commentData.addAll(comments);
                }
                isCommentFailed = false;
            }

            @Override
            public void onTaskFaild(int code, String msg) {
                UIUtils.toast(msg);
                isCommentFailed = true;
            }

            @Override
            public void onTaskFinish() {
                listView.stopLoadMore();
                listView.setRefreshTime(TimeFormatUtils.simpleTimeFormat(System.currentTimeMillis() / 1000));
                // Only clean loads take part in the count, while an older-page load appends at
                // once; after a successful answer, commentData holds only the new page.
                if (isCleanData) {
                    synchronized (this) {
                        netCount++;
                        if (netCount == NETWORK_COUNT) {
                            netCount = 0;
                            layout_refresh.setRefreshing(false);
                            refreshData();
                        }
                    }
                } else {
                    datas.addAll(commentData);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    /**
     * Rebuilds datas from scratch: the introduction, a title row of type Constant.TITLE, then
     * commentData, so three comments give five rows.
     */
    private void refreshData() {
        if(isCommentFailed||isIntroFailed){
            return;
        }
        datas.clear();
        datas.add(introduce);
        Comment rootComment = new Comment();
        rootComment.type = Constant.TITLE;
        rootComment.name = "评论";
        datas.add(rootComment);
        datas.addAll(commentData);
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新评论数据
     */
    public void refreshComment(final boolean isCleanData){
        int last_id = 0;
        String loadType;
        if (isCleanData) {
            loadType = "down";
        } else {
            loadType = "up";
            if (commentData.size() == 0) {
                last_id = 0;
            } else {
                last_id = commentData.get(0).id;
                for (int i=1;i<commentData.size();i++){
                    if(last_id>commentData.get(i).id){
                        last_id = commentData.get(i).id;
                    }
                }
            }
        }
        courseController.getCommentList(last_id, loadType, 100, id, isOldPlay, new TaskListener<List<Comment>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Comment> comments) {
                if (comments != null) {
                    // A clean reload's answer replaces every comment row; a page adds to them, so
                    // the smallest-id cursor stays with the oldest comment shown.
                    if (isCleanData) {
                        datas.removeAll(commentData);
                        commentData.clear();
                    }
                    commentData.addAll(comments);
                    datas.addAll(comments);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFaild(int code, String msg) {
                // A failure only shows the message; the rows and the cursor stay as they were.
                UIUtils.toast(msg);
            }

            @Override
            public void onTaskFinish() {
                listView.stopLoadMore();
                listView.setRefreshTime(TimeFormatUtils.simpleTimeFormat(System.currentTimeMillis() / 1000));

            }
        });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both loads start here, after onCreateView, so the list and adapter already exist when
        // their callbacks touch them.
        loadIntroduce();
        loadComment(true);
    }

    @Override
    public void onClick(View v) {
        int ids = v.getId();
        switch (ids) {
            case R.id.tv_send_comment:
                String content = et_write_comment.getText().toString();
                // Empty text is rejected before the login check, so no request is sent.
                if (TextUtils.isEmpty(content)) {
                    UIUtils.toast("不能为空");
                } else if (AccountController.getInstance().isLogin()) {
                    courseController.sendComment(id, content, isOldPlay, new TaskListener<String>() {
                        @Override
                        public void onTaskStart() {

                        }

                        @Override
                        public void onTaskSuccess(String message) {
                            // The user may have left the screen before the answer came.
                            if (!isAdded()) return;
                            UIUtils.toast(message);
                            // Puts the send label back to the play_content_9 color and empties the
                            // box before the comments reload.
                            tv_send_comment.setTextColor(getResources().getColor(R.color.play_content_9));
                            et_write_comment.setText("");
                            // A clean reload replaces the comment rows, so the new comment appears
                            // without fetching the introduction again.
                            refreshComment(true);
                        }

                        @Override
                        public void onTaskFaild(int code, String msg) {
                            UIUtils.toast(msg);
                        }

                        @Override
                        public void onTaskFinish() {

                        }
                    });
                } else {
                    UIUtils.toast("请登录");
                }
                break;
        }
    }

    @Override
    public void onRefresh(XListView listView) {

    }

    @Override
    public void onLoadMore(XListView listView) {
        // Each load-more asks refreshComment for the next older page.
        refreshComment(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        LogUtils.d("list", "first = " + firstVisibleItem + "visible =" + visibleItemCount);
        // The comment bar shows once the rows reached pass the first two: first=0 with 2 visible
        // gives 2 and keeps it hidden, while first=0 with 3 visible gives 3 and shows it.
        if (firstVisibleItem + visibleItemCount > 2) {
            ll_comment.setVisibility(View.VISIBLE);
        } else {
            ll_comment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Swipe refresh reruns the same paired load as onActivityCreated, and the spinner is
        // stopped by the second finish callback.
        loadIntroduce();
        loadComment(true);
    }

    /**
     * Null until a loadIntroduce call has succeeded.
     */
    public Introduce getIntroduce(){
        return introduce;
    }
}
