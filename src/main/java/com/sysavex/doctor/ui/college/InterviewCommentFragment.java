/*
 * Shows one interview's text introduction, then a title row and a paged list of viewer comments,
 * with a box for posting a new comment. The hosting screen passes the description to addIntroduce,
 * which rebuilds the head of the list and then calls loadData to fetch comments from the course
 * controller. Swipe-to-refresh reloads from the newest comments, and the list's load-more gesture
 * pages toward older ones. datas is the adapter's list and holds the introduction, the title row
 * and every loaded comment; commentData holds only the comments, so they can be removed or scanned
 * for paging. A successful send reloads the comments from the start.
 */
package com.sysavex.doctor.ui.college;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.sysavex.doctor.ui.discussions.adapter.IntroduceInterviewAdapter;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class InterviewCommentFragment extends Fragment implements View.OnClickListener,TextWatcher,
        AbsListView.OnScrollListener,SwipeRefreshLayout.OnRefreshListener,XListView.IXListViewListener{
    private CourseController courseController = CourseController.getInstance();
    private AccountController accountController = AccountController.getInstance();
    /**
     * Marker written into the edge flags of touches on the send button; the host activity skips
     * hiding the soft keyboard for touch-ups that carry it, so a tap on send leaves the keyboard
     * open.
     */
    public static final int EVENT_INTERCEPT_CODE = 654321;
    private XListView listView;
    private IntroduceInterviewAdapter adapter;
    private List<BaseDetail> datas;
    private List<Comment> commentData;
    private EditText et_write_comment;
    private TextView tv_send;
    private LinearLayout ll_comment;
    private Introduce introduce;
    private SwipeRefreshLayout layout_refresh;
    private int live_id;
    private TextView tv_no_result;
    /**
     * Number of comments asked for in each request.
     */
    private static final int SIZE=50;

    /**
     * Stores the interview id in the arguments bundle under "id"; onCreateView reads it back, with
     * 0 as the default.
     */
    public static InterviewCommentFragment getInstance(int live_id) {
        InterviewCommentFragment commentFragment = new InterviewCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", live_id);
        commentFragment.setArguments(bundle);
        return commentFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_play_detail_comment, container, false);

        layout_refresh = (SwipeRefreshLayout) ret.findViewById(R.id.layout_refresh);
        layout_refresh.setOnRefreshListener(this);
        layout_refresh.setColorSchemeResources(R.color.center);
        layout_refresh.setProgressBackgroundColor(android.R.color.white);
        layout_refresh.setSize(SwipeRefreshLayout.DEFAULT);

        listView = (XListView)ret.findViewById(R.id.list_play_detail_comment);
        listView.setOnScrollListener(this);
        // Pull-to-refresh on the list itself is off because the surrounding SwipeRefreshLayout
        // does refreshing; only the bottom load-more gesture is used.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        datas = new ArrayList<BaseDetail>();
        commentData=new ArrayList<Comment>();
        // datas is handed to the adapter, and the code below edits it in place and then calls
        // notifyDataSetChanged.
        adapter = new IntroduceInterviewAdapter(getActivity(), this, datas);
        listView.setAdapter(adapter);
        ll_comment=(LinearLayout)ret.findViewById(R.id.ll_comment);
        tv_send=(TextView)ret.findViewById(R.id.tv_send_comment);
        tv_send.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.setEdgeFlags(EVENT_INTERCEPT_CODE);
                return false;
            }
        });
        et_write_comment=(EditText)ret.findViewById(R.id.et_write_comment);
        tv_send.setOnClickListener(this);
        et_write_comment.addTextChangedListener(this);
        live_id=getArguments().getInt("id", 0);
        tv_no_result=(TextView)ret.findViewById(R.id.tv_no_result);
        return ret;
    }
    /**
     *  添加介绍及文字留言
     * @param strContent
     */
    public void addIntroduce(String strContent){
        // Rebuilds the list as the introduction at position 0 and a title row at position 1, with
        // comments fetched fresh by loadData(true) after them.
        datas.clear();
        introduce=new Introduce();
        introduce.descriptions=strContent;
        introduce.type=Constant.INTRODUCE;
        datas.add(introduce);
        adapter.notifyDataSetChanged();
        BaseDetail commentTitle = new BaseDetail();
        commentTitle.type=Constant.TITLE;
        datas.add(commentTitle);
        loadData(true);
    }
    /**
     * 加载留言数据
     * @param refresh 是否是刷新？
     */
    public void loadData(boolean refresh){
        String opt;
        int id;
        // A refresh asks for the newest comments ("down", id 0). It first drops the old comments
        // from datas, which leaves the introduction and title rows in place.
        if(refresh) {
            opt="down";
            id=0;
            datas.removeAll(commentData);
            commentData.clear();
            adapter.notifyDataSetChanged();
        }else{
            // Loading more passes the smallest comment id loaded so far, with "up"; loaded ids
            // 120, 118 and 119 give id 118. With nothing loaded yet it sends id 0, the same id as
            // a refresh.
            if(commentData.size()==0){
                id=0;
            }else {
                id=commentData.get(0).id;
                for (int i=1;i<commentData.size();i++){
                    if(id>commentData.get(i).id) id=commentData.get(i).id;
                }
            }
            opt="up";
        }
        courseController.getInterviewCommentList(id,opt,SIZE, live_id, new TaskListener<List<Comment>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Comment> comments) {
                // A null result adds nothing; results are appended after the rows already shown,
                // in the order returned.
                if(comments!=null){
                    commentData.addAll(comments);
                    datas.addAll(comments);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {
                // Stops both the load-more footer and the swipe spinner, whichever started this
                // load. The empty message appears only when datas has no rows at all, so after
                // addIntroduce the introduction and title rows keep it hidden even with zero
                // comments.
                listView.stopLoadMore();
                layout_refresh.setRefreshing(false);
                if (datas.size()>0) {
                    listView.setVisibility(View.VISIBLE);
                    tv_no_result.setVisibility(View.GONE);
                }else{
                    tv_no_result.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.tv_send_comment:
                // Empty input and a logged-out user each get a toast, and nothing is sent.
                if(TextUtils.isEmpty(et_write_comment.getText())){
                    UIUtils.toast("请输入评论内容");
                }else{
                    if (accountController.isLogin()) {
                        sendComment(et_write_comment.getText().toString());
                    } else {
                        UIUtils.toast("请登录");
                    }
                }
                break;
        }
    }

    /**
     * 发送直播留言
     * @param comment 留言内容
     */
    private void sendComment(String comment){
        if(comment!=null) {
            courseController.interviewSendComment(live_id,comment,new TaskListener<String>() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskSuccess(String s) {
                    // The user may have left the screen before the answer came.
                    if (!isAdded()) return;
                    // Resets the send label colour, clears the box and fetches the list again from
                    // the newest comment.
                    UIUtils.toast(s);
                    tv_send.setTextColor(getResources().getColor(R.color.play_content_9));
                    et_write_comment.setText("");
                    loadData(true);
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
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The send label colour tracks whether the box holds any text: play_title_6 when it does,
        // play_content_9 when it is empty.
        if(et_write_comment.getText().toString().length()>0){
            tv_send.setTextColor(getResources().getColor(R.color.play_title_6));
        }else {
            tv_send.setTextColor(getResources().getColor(R.color.play_content_9));
        }
    }

    @Override
    public void onRefresh(XListView listView) {
        // Only logs, because pull-to-refresh on the list is disabled; swipe refreshes go through
        // onRefresh() below.
        LogUtils.d("list", "刷新");
    }

    @Override
    public void onLoadMore(XListView listView) {
        LogUtils.d("list", "更多");
        loadData(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        LogUtils.d("list", "first" + firstVisibleItem + "--显示的个数" + visibleItemCount + "---总数" + totalItemCount);
        // The sum is one past the last visible position, so the comment bar shows once position 2
        // is on screen. For example, first 0 with 2 visible gives 2 and hides it; first 1 with 2
        // visible gives 3 and shows it.
        if (firstVisibleItem + visibleItemCount >=3) {
            ll_comment.setVisibility(View.VISIBLE);
        } else {
            ll_comment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }
}
