/*
 * Shows one discussion post, with its images, above a paged list of its comments, and lets a
 * logged-in user add a comment. onCreate wires the views and then starts a comment load and a
 * detail load. The post itself sits in a header view of the comment list. Pull to refresh,
 * scrolling to the end and a sent comment all go back through loadComment and the shared
 * DiscussionsController. Each load's finish callback stops both the refresh spinner and the list's
 * load-more state. commentList is the same list the CommentAdapter shows, so every change to it is
 * followed by notifyDataSetChanged.
 */
package com.sysavex.doctor.ui.discussions;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.widget.LoadMoreListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.DiscussionsController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Comment;
import com.sysavex.doctor.model.PostDetail;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.college.adapter.CommentAdapter;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.sysavex.doctor.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PostDetailActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private int postId;
	private DiscussionsController discussionsController = DiscussionsController.getInstance();
	private SwipeRefreshLayout layout_refresh;
	private TextView tv_title,tv_content,tv_time,tv_replay_num,tv_send;
	private LinearLayout img_contain,ll_comment;
	private LoadMoreListView listView;
	private PostDetail postDetail;
	private List<Comment> commentList;
	private CommentAdapter adapter;
	private EditText et_write_comment;
	private ImageLoader imageLoader = ImageLoadHelper.getImageLoader();
	private DisplayImageOptions options = ImageLoadHelper.createOnlineImageOptions();
	private AccountController accountController = AccountController.getInstance();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail);
		// Without an "id" extra, postId is 0 and both requests are made for post 0.
		this.postId = this.getIntent().getIntExtra("id", 0);
		setTitle("帖子详情");
		layout_refresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		layout_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadComment(true);
            }
        });
		layout_refresh.setProgressBackgroundColor(R.color.white);
		layout_refresh.setColorSchemeResources(R.color.center);
		layout_refresh.setSize(SwipeRefreshLayout.DEFAULT);
		listView = (LoadMoreListView) findViewById(R.id.list_post);
		listView.setLoadMore(true);
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComment(false);
            }
        });
		// A placeholder until loadDetail succeeds, so sendComment can still increment replayNum on
		// a real object if it finishes first.
		postDetail = new PostDetail();
		commentList = new ArrayList<>();
		// The adapter keeps this exact list, so the clear and addAll calls in loadComment reach
		// the screen once notifyDataSetChanged runs.
		adapter = new CommentAdapter(this, commentList);
		listView.setAdapter(adapter);
		View head = LayoutInflater.from(this).inflate(R.layout.item_post_detail, null);
		tv_title = (TextView) head.findViewById(R.id.tv_title);
		tv_content = (TextView) head.findViewById(R.id.tv_content);
		tv_time = (TextView) head.findViewById(R.id.tv_time);
		img_contain = (LinearLayout) head.findViewById(R.id.img_contain);
		tv_replay_num = (TextView) head.findViewById(R.id.tv_replay_num);
		listView.addHeaderView(head);
		
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		tv_send = (TextView) findViewById(R.id.tv_send_comment);
		// Returning false leaves the touch unconsumed, so the click listener set below still
		// fires.
		tv_send.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		et_write_comment = (EditText) findViewById(R.id.et_write_comment);
		
		tv_send.setOnClickListener(this);
		et_write_comment.addTextChangedListener(this);
		// The two requests run independently, and whichever finishes first stops the spinner.
		loadComment(true);
		loadDetail();
	
	}
	
	private void loadDetail() {
		discussionsController.postDetail(postId, new TaskListener<PostDetail>() {

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskSuccess(PostDetail data) {
                // Kept so sendComment can update the reply count without reloading the detail.
                postDetail = data;
                tv_title.setText(data.title);
                tv_content.setText(data.content);
                // The time string goes through Integer.parseInt; an empty value skips this line
                // and tv_time keeps its layout text.
                if(!TextUtils.isEmpty(data.time)){
                	tv_time.setText(data.name + "发表于"+TimeFormatUtils.simpleTimeFormat(Integer.parseInt(data.time)));
                }
                if(data.imgArray.size()<0){
                	img_contain.setVisibility(View.GONE);
                }else{
                	img_contain.setVisibility(View.VISIBLE);
                	// Each URL gets its own inflated ImageView. For 3 images the bottom margins
                	// are 20, 20 and 0, so the last image sits flush with what follows.
                	for(int i=0;i<data.imgArray.size();i++){
                		ImageView imageView = (ImageView) LayoutInflater.from(PostDetailActivity.this).inflate(R.layout.item_post_img, null);
                		imageLoader.displayImage(data.imgArray.get(i), imageView, options);
                		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                		if(i == data.imgArray.size()-1){
                			params.setMargins(0, 0, 0, 0);
                		}else{
                			params.setMargins(0, 0, 0, 20);
                		}
                		imageView.setLayoutParams(params);
                		img_contain.addView(imageView);
                		LogUtils.d("img", data.imgArray.get(i));
                	}
                }
                
                tv_replay_num.setText("全部回复("+data.replayNum+")");
            }

            @Override
            public void onTaskFaild(int error_code, String msg) {
            }

            @Override
            public void onTaskFinish() {
                layout_refresh.setRefreshing(false);
                listView.loadMoreFinish();
            }
        });
	}
	
	/**
	 * refresh true reloads with opt "down" and parameter 0; false pages on with "up" from the
	 * smallest loaded id; both ask for 10.
	 */
	private void loadComment(boolean refresh) {
		int parameter = 0;
		String opt = "";
		if (refresh) {
            opt = "down";
            parameter = 0;
            // The list is emptied and redrawn before the request, so stale comments vanish at
            // once; the new page is appended on success.
            commentList.clear();
            adapter.notifyDataSetChanged();
        } else {
            opt = "up";
            // page from the smallest comment id loaded so far
            if (commentList.size() != 0) {
            	// Linear scan for the minimum id: for loaded ids [30, 28, 25] it sends 25. An
            	// empty list sends 0, the same value a refresh sends.
            	int id = commentList.get(0).id;
                for (int i = 1; i < commentList.size(); i++) {
                    if (id > commentList.get(i).id) {
                    	id = commentList.get(i).id;
                    }
                }
                parameter = id;
            } else {
                parameter = 0;
            }
        }
		discussionsController.postCommentList(parameter, opt, 10, postId, new TaskListener<List<Comment>>() {

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskSuccess(List<Comment> data) {
                // Results are appended in the order the server returns them, with no
                // de-duplication against comments already in the list.
                commentList.addAll(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskFaild(int error_code, String msg) {
            }

            @Override
            public void onTaskFinish() {
                layout_refresh.setRefreshing(false);
                listView.loadMoreFinish();
            }
        });
	}
	
	private void sendComment(String content) {
		discussionsController.postSendComment(postId, content, new TaskListener<String>() {

            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskSuccess(String message) {
            	UIUtils.toast(message);
            	et_write_comment.setText("");
            	// Only the local counter is bumped by one. The comment list is then reloaded from
            	// the top so the new comment can show.
            	postDetail.replayNum = postDetail.replayNum +1;
            	tv_replay_num.setText("全部回复("+postDetail.replayNum+")");
            	loadComment(true);
            	
            }

            @Override
            public void onTaskFaild(int error_code, String msg) {
            	UIUtils.toast(msg);
            }

            @Override
            public void onTaskFinish() {
            }
        });
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
        switch (id) {
        case R.id.tv_send_comment:
        	// Login is checked before content. A text made only of spaces has a non-zero length,
        	// so it passes the TextUtils.isEmpty check and is sent.
        	if(accountController.isLogin()){
        		if(TextUtils.isEmpty(et_write_comment.getText().toString())){
        			UIUtils.toast("请输入内容");
        		}else{
        			sendComment(et_write_comment.getText().toString());
        		}
        	}else{
        		UIUtils.toast("请登录");
        	}
        	break;
		default:
			break;
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the colour follows the text; the button stays clickable when the field is empty,
		// and onClick does the emptiness check.
		if (et_write_comment.getText().toString().length() > 0) {
			tv_send.setTextColor(getResources().getColor(R.color.play_title_6));
		} else {
			tv_send.setTextColor(getResources().getColor(R.color.play_content_9));
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super runs first so every touch is delivered as usual, and its result is returned
		// unchanged; hiding the keyboard is a side effect on ACTION_UP.
		boolean dispatchTouchEvent = super.dispatchTouchEvent(ev);

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (ev.getEdgeFlags() != 654321) {
				View v = getCurrentFocus();
				// getCurrentFocus can be null; isShouldHideInput returns false for null or for any
				// view that is not an EditText.
				if (isShouldHideInput(v, ev)) {
					hideSoftInput(v.getWindowToken());
				}
			}
		}
		return dispatchTouchEvent;
	}

	// true when the focused EditText was touched outside its bounds
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && v instanceof EditText) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			// Window-relative bounds are compared with raw screen coordinates, and the
			// inequalities are strict. With left 0 and width 100, a rawX of exactly 100 counts as
			// outside and hides the keyboard.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getRawX() > left && event.getRawX() < right
					&& event.getRawY() > top && event.getRawY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A null token means there is no attached window, so nothing is hidden.
		if (token != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
