/*
 * Shows a lesson's videos and its comments in one XListView: setVideo_list puts the videos into
 * data_list followed by a "评论" header entry, and loadData appends pages of comments behind them.
 * comment_list mirrors just the comment rows so that a refresh can strip them from data_list
 * without touching the videos. A comment is sent through CourseController and, once it succeeds,
 * the comments are reloaded from the start. Tapping a video row highlights it and asks refreshData
 * to switch playback, subject to login and to user or course type, and the comment input bar shows
 * only once the list has scrolled past the videos.
 */
package com.sysavex.doctor.ui.college.collegenew;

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
import android.widget.AdapterView;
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
import com.sysavex.doctor.model.Video;
import com.sysavex.doctor.ui.college.adapter.DirectoryAdapter;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends Fragment implements View.OnClickListener, TextWatcher, AbsListView.OnScrollListener, AdapterView.OnItemClickListener ,SwipeRefreshLayout.OnRefreshListener, XListView.IXListViewListener{
    private XListView listView;
    private TextView tv_send;
    private LinearLayout ll_comment;
    private EditText et_write_comment;
    /**
     * Set by getInstance as a plain field; only the live id travels in the arguments bundle.
     */
    public RefreshData refreshData;
    private SwipeRefreshLayout layout_refresh;
    /**
     * Holds only the comments currently shown, kept in step with the comment part of data_list.
     */
    private List<Comment> comment_list;
    private List<Video> video_list;
    /**
     * Backing list for the adapter: videos first, then the header entry, then comments.
     */
    private List<BaseDetail> data_list;
    private CourseController courseController = CourseController.getInstance();
    private AccountController accountController = AccountController.getInstance();
    private DirectoryAdapter adapter;
    /**
     * Stamped into the edge flags of every touch on the send button.
     */
    public static final int EVENT_INTERCEPT_CODE = 654321;
    private TextView tv_no_result;
    private int live_id;
    /**
     * Stored by setVideo_list; when it is not 0, a user whose user_type is not 1 cannot switch
     * videos by tapping.
     */
    private int course_type;
    /**
     * Number of comments asked for in each request.
     */
    private static final int SIZE =50;

    public static CommentFragment getInstance(int live_id,RefreshData refreshData){
        CommentFragment commentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", live_id);
        commentFragment.setArguments(bundle);
        commentFragment.refreshData = refreshData;
        return commentFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_play_detail_comment, container, false);
        layout_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_refresh);
        layout_refresh.setOnRefreshListener(this);
        layout_refresh.setColorSchemeResources(R.color.center);
        layout_refresh.setProgressBackgroundColor(android.R.color.white);
        layout_refresh.setSize(SwipeRefreshLayout.DEFAULT);
        listView = (XListView) rootView.findViewById(R.id.list_play_detail_comment);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(this);
        // Pull-down refresh is left to the SwipeRefreshLayout; the XListView only drives load-more
        // through onLoadMore.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        comment_list = new ArrayList<>();
        video_list = new ArrayList<>();
        data_list = new ArrayList<>();
        adapter = new DirectoryAdapter(getActivity(),data_list,this);
        listView.setAdapter(adapter);
        ll_comment = (LinearLayout) rootView.findViewById(R.id.ll_comment);
        tv_send = (TextView) rootView.findViewById(R.id.tv_send_comment);
        tv_send.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the click still reaches onClick;
                // only the flag value is changed on the way.
                event.setEdgeFlags(EVENT_INTERCEPT_CODE);
                return false;
            }
        });

        et_write_comment = (EditText) rootView.findViewById(R.id.et_write_comment);
        tv_send.setOnClickListener(this);
        et_write_comment.addTextChangedListener(this);
        // Without an "id" argument the live id is 0.
        live_id = getArguments().getInt("id", 0);
        tv_no_result = (TextView) rootView.findViewById(R.id.tv_no_result);
        return rootView;
    }

    /**
     * 加载数据评论
     * @param refresh 是否刷新，true 刷新
     */
    public void loadData(final boolean refresh){
        int id;
        String opt;
        if (refresh) {
            // A refresh asks for the newest comments with cursor 0 and first drops the comments
            // already shown.
            id = 0;
            opt = "down";
            if(comment_list!= null) {
                // removeAll deletes each element of data_list equal to one in comment_list, so the
                // video rows added by setVideo_list stay.
                data_list.removeAll(comment_list);
                comment_list.clear();
            }
        } else {
                // Load-more uses the smallest comment id shown as its cursor, or 0 when none are
                // shown; with ids 120, 98 and 105 it sends 98 with "up".
                if (comment_list.size() == 0) {
                    id = 0;
                } else {
                    id = comment_list.get(0).id;
                    for (int i = 1; i < comment_list.size(); i++) {
                        if (id > comment_list.get(i).id) {
                            id = comment_list.get(i).id;
                        }
                    }
                }
            opt = "up";
        }
        courseController.getOnlineCommentList(id, opt, SIZE, live_id, new TaskListener<List<Comment>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Comment> comments) {
               // A null reply leaves both lists as they are.
               if(comments!= null){
                   // A refresh's answer replaces the comments, also when refreshes overlap.
                   if (refresh) {
                       data_list.removeAll(comment_list);
                       comment_list.clear();
                   }
                   // Added to both lists so that the next refresh can find and remove these rows
                   // again.
                   comment_list.addAll(comments);
                   data_list.addAll(comments);
                   adapter.notifyDataSetChanged();
               }
            }

            @Override
            public void onTaskFaild(int errorCode, String errorMessage) {
                UIUtils.toast(errorMessage);
            }

            @Override
            public void onTaskFinish() {
                // Ends both the footer's load-more state and the swipe spinner, whichever one
                // started the request.
                listView.stopLoadMore();
                layout_refresh.setRefreshing(false);
                // data_list also counts the videos and the header entry, so the empty view shows
                // only when there are no rows of any kind.
                if(data_list.size()>0){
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
            // 发送评论
            case R.id.tv_send_comment:
                 // Blank text gets a prompt and a logged-out user gets "请登录"; only otherwise is
                 // the text sent.
                 if(TextUtils.isEmpty(et_write_comment.getText())){

                     UIUtils.toast("请输入评论内容");
                }else{
                     if (accountController.isLogin()) {
                         sendComment(et_write_comment.getText().toString());
                     }else{
                         UIUtils.toast("请登录");
                     }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发表评论
     * @param comment 评论的内容
     */
    private void sendComment(String comment) {
            if (comment != null) {
                courseController.onlineSendComment(live_id, comment, new TaskListener<String>() {
                    @Override
                    public void onTaskStart() {

                    }

                    @Override
                    public void onTaskSuccess(String s) {
                       UIUtils.toast("评论成功");
                        // Resets the send button to its inactive colour, clears the input and
                        // reloads comments from the start so that the new comment is listed.
                        tv_send.setTextColor(getResources().getColor(R.color.play_content_9));
                        et_write_comment.setText("");
                        loadData(true);

                    }

                    @Override
                    public void onTaskFaild(int errorCode, String errorMessage) {
                            UIUtils.toast(errorMessage);
                    }

                    @Override
                    public void onTaskFinish() {

                    }
                });
            }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * 当向下滑到某个位置的时候将输入框显示出来，否则隐藏
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(video_list!= null){
            // The input bar shows once firstVisibleItem + visibleItemCount reaches
            // video_list.size() + 1; with 3 videos, 0 + 4 visible rows already meets it, and a sum
            // of 3 hides it again.
            if(firstVisibleItem + visibleItemCount >= video_list.size()+1){
                ll_comment.setVisibility(View.VISIBLE);
            }else{
                ll_comment.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Logged-out users only get a prompt. A user_type of 1 may pick any video; other users
        // only when course_type is 0.
        if(accountController.isLogin()){
            if(accountController.getCurrentLoginUser().user_type ==1){
                // Position 0 is not a video row, so positions 1..video_list.size() map to video
                // position-1.
                if(position > 0 && position <= video_list.size()){
                    // Highlights the chosen video in the adapter and tells the host to play it;
                    // both take the video index, not the list position.
                    adapter.setChangeColor(true);
                    adapter.setPos(position-1);
                    refreshData.changePlay(position-1);
                    adapter.notifyDataSetChanged();
                    LogUtils.debug("点击的绿色"+position);
                }
            }else{
                if(course_type ==0 && position > 0 && position <= video_list.size()){
                    adapter.setChangeColor(true);
                    adapter.setPos(position-1);
                    refreshData.changePlay(position-1);
                    adapter.notifyDataSetChanged();
                    LogUtils.debug("点击的绿色"+position);
                }
            }
        }else{
            UIUtils.toast("请登录");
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
        // The send button takes the active colour whenever the input holds text, and the inactive
        // one when it is empty.
        if(et_write_comment.getText().toString().length() >0){
            tv_send.setTextColor(getResources().getColor(R.color.play_title_6));
        }else{
            tv_send.setTextColor(getResources().getColor(R.color.play_content_9));
        }

    }

    @Override
    public void onRefresh(XListView listView) {
        // Only logs; pull refresh is disabled on this list, so refreshing goes through the
        // SwipeRefreshLayout's onRefresh.
        LogUtils.d("list", "刷新");
    }

    @Override
    public void onLoadMore(XListView listView) {
        //做加载更多的动作
        LogUtils.d("list", "更多");
        loadData(false);
    }

    /**
     * Creates data_list and the adapter itself when onCreateView has not made them yet.
     */
    public void setVideo_list(List<Video> video_list,int course_type ){
        this.video_list = video_list;
        if(data_list != null){
            // The list is rebuilt from scratch: every earlier video, header and comment row goes,
            // then come the new videos, a type 0 Comment named "评论" as the header row, and a fresh
            // comment load.
            data_list.clear();
        }else{
            data_list = new ArrayList<>();
        }
        if(adapter== null){
            adapter = new DirectoryAdapter(getActivity(),data_list,this);
        }
        // Replacing video_list changes how many rows onScroll and onItemClick treat as videos.
        this.course_type = course_type;
        data_list.addAll(video_list);
        Comment comment = new Comment();
        comment.type = 0;
        comment.name ="评论";
        data_list.add(comment);
        adapter.notifyDataSetChanged();
        loadData(true);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    /**
     * Highlights a video by its index without calling refreshData, unlike onItemClick; an index
     * outside video_list is ignored.
     */
    public void changeColor(int pos){
        if(pos>=0 && pos < video_list.size()){
            adapter.setChangeColor(true);
            adapter.setPos(pos);
            adapter.notifyDataSetChanged();
        }
    }
}
