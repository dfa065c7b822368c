/*
 * Shows the discussion post list with pull-to-refresh and load-more while the user is logged in,
 * and a placeholder view otherwise. Every load goes through DiscussionsController.postList in
 * pages of 10. A refresh sends "down" with id 0 and replaces the list. Load-more sends "up" with
 * the smallest id held and appends to the list. The fragment listens for login and logout to
 * reload. A login dialog guards the write-post button, and isJump opens the post composer once a
 * login started from that dialog completes.
 */
package com.sysavex.doctor.ui.discussions;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.widget.CircleImageView;
import com.android.widget.LoadMoreListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.AuthStateChangedListener;
import com.sysavex.doctor.controller.DiscussionsController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.PostList;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.ui.BaseFragment;
import com.sysavex.doctor.ui.account.RegisterActivity;
import com.sysavex.doctor.ui.discussions.adapter.PostListAdapter;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscussionsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AuthStateChangedListener {

	private View			actionBarView;

	/**
	 * 下拉刷新
	 */
	private SwipeRefreshLayout	layout_refresh;

	/**
	 * 列表
	 */
	private LoadMoreListView	listView;

	/**
	 * 数据集合
	 */
	private List<PostList>		posts;

	/**
	 * 适配器
	 */
	private PostListAdapter	adapter;

	/**
	 * 搜索按钮
	 */
	private ImageView				btn_search;

	private CircleImageView				btn_sendPost;

	private Dialog			login_dialog;

	/**
	 * Set when the user leaves for RegisterActivity from the login dialog. onLogin then opens
	 * PostedActivity. It is cleared only by onLogut.
	 */
	private boolean			isJump;

	/**
	 * Placeholder shown instead of the list while logged out or while no posts are held.
	 */
	private View			noLogin;

	private AccountController	accountController	= AccountController.getInstance();

	/**
	 * 业务控制器
	 */
	private DiscussionsController	discussionsController	= DiscussionsController.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_interview, null);
		actionBarView = view.findViewById(R.id.actionBarView);
		layout_refresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
		layout_refresh.setOnRefreshListener(this);
		layout_refresh.setColorSchemeResources(R.color.center);
		layout_refresh.setProgressBackgroundColor(android.R.color.white);
		layout_refresh.setSize(SwipeRefreshLayout.DEFAULT);
		listView = (LoadMoreListView) view.findViewById(R.id.list_interview);
		// Reaching the list's end asks for the next, older page through loadData(false).
		listView.setLoadMore(true);
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore()
			{
				loadData(false);
			}
		});
		listView.setOnItemClickListener(this);

		posts = new ArrayList<PostList>();
		// The adapter shares this list. loadData changes it in place and then calls
		// notifyDataSetChanged.
		adapter = new PostListAdapter(posts, getAttachedActivity());
		listView.setAdapter(adapter);
		btn_search = (ImageView) view.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		btn_sendPost = (CircleImageView) view.findViewById(R.id.fab);
		btn_sendPost.setOnClickListener(this);
		
		noLogin = view.findViewById(R.id.room_scroll);
		
		// Registered with each new view, so login and logout events reach loginStatue.
		accountController.addAuthStateChangedListener(this);
		
		view.findViewById(R.id.btn_write_post).setOnClickListener(this);
		
		// Must run after posts and adapter exist, since it reads posts.size() and may
		// call loadData.
		loginStatue();

		initDialog();
		
		return view;
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Registered with each new view, so unregistered with it.
		accountController.removeAuthStateChangedListener(this);
	}

	/**
	 * While logged in, the list or the placeholder is chosen by whether posts are already held,
	 * and a refresh is always started. While logged out, the list and the write button are hidden,
	 * but the held posts are kept.
	 */
	private void loginStatue() {
		if(accountController.isLogin()){
			if(posts.size() > 0){
				listView.setVisibility(View.VISIBLE);
				btn_sendPost.setVisibility(View.VISIBLE);
				noLogin.setVisibility(View.GONE);
			}else{
				listView.setVisibility(View.GONE);
				btn_sendPost.setVisibility(View.GONE);
				noLogin.setVisibility(View.VISIBLE);
			}
			loadData(true);
		}else{
			listView.setVisibility(View.GONE);
			btn_sendPost.setVisibility(View.GONE);
			noLogin.setVisibility(View.VISIBLE);
			btn_sendPost.setVisibility(View.GONE);
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getAttachedActivity(), PostDetailActivity.class);
		// The clicked position indexes posts directly, and the post's id is passed as the "id"
		// extra.
		intent.putExtra("id", posts.get(position).id);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fab's startActivityForResult comes back here, and RESULT_SEND_SUCCESS triggers a
		// full reload. btn_write_post uses startActivity, so that path never reloads here.
		if (requestCode == PostedActivity.REQUEST_SEND_POSTED) {
			switch (resultCode) {
			case PostedActivity.RESULT_SEND_SUCCESS:
				loadData(true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		loadData(true);
	}

	/**
	 * refresh picks the request: "down" with id 0 for a new first page, or "up" with the smallest
	 * id held. For example, ids [30, 28, 25] give id 25, asking for the 10 posts after it.
	 */
	public void loadData(final boolean refresh) {
		int id = 0;
		String opt = "";
		if (refresh) {
			opt = "down";
			id = 0;
		} else {
			opt = "up";
			if (posts.size() > 0) {
				id = posts.get(0).id;
				// Scans for the minimum instead of taking the last item, so the cursor is right
				// whatever order the server returned.
				for (int i = 0; i < posts.size(); i++) {
					if (id > posts.get(i).id) {
						id = posts.get(i).id;
					}
				}
			} else {
				id = 0;
			}
		}

		discussionsController.postList(id, opt, 10, "", new TaskListener<List<PostList>>() {
			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskSuccess(List<PostList> result) {
				noLogin.setVisibility(View.GONE);
				// The list is cleared only after a refresh succeeds, so a failed refresh keeps the
				// old rows on screen.
				if (refresh) {
					posts.clear();
				}
				posts.addAll(result);
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				UIUtils.toast(reason);
			}

			@Override
			public void onTaskFinish() {
				// Stops the refresh spinner. For load-more it also ends the list footer's loading
				// state. Then it chooses between the placeholder and the list by whether any posts
				// are held, and notifies the adapter only when there are some.
				layout_refresh.setRefreshing(false);
				if (!refresh) {
					listView.loadMoreFinish();
				}
				
				if(posts.size() <= 0){
					noLogin.setVisibility(View.VISIBLE);
					btn_sendPost.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
				}else{
					noLogin.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					btn_sendPost.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				}
				
			}
		});

	}

	/**
	 * Builds the "log in to post" dialog once per view. btn_login looks up the same tv_register
	 * view, so that button's label becomes 登录, and its click is handled by the tv_register case in
	 * onClick.
	 */
	private void initDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_login, null);
		TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_register = (TextView) view.findViewById(R.id.tv_register);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		TextView btn_login = (TextView) view.findViewById(R.id.tv_register);
		tv_content.setText("登录后才能发帖");
		btn_login.setText("登录");

		tv_cancle.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		login_dialog = new Dialog(getActivity(), R.style.circleDialog);
		login_dialog.setContentView(view);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_search: 
			{
				Intent intent = new Intent(getAttachedActivity(), PostSearchActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.tv_cancel: //取消退出
			{
				login_dialog.dismiss();
				break;
			}
			case R.id.tv_register: //登录界面
			{
				login_dialog.dismiss();
				Intent loginIntent = new Intent(getAttachedActivity(), RegisterActivity.class);
				startActivity(loginIntent);
				// Marks that a login started here, so onLogin continues on to PostedActivity.
				isJump = true;
				break;
			}
			case R.id.fab: // 添加帖子
			{
				Intent itJumpToPosted = new Intent(getAttachedActivity(), PostedActivity.class);
                startActivityForResult(itJumpToPosted, PostedActivity.REQUEST_SEND_POSTED);
				break;
			}
			case R.id.btn_write_post: // 添加帖子
			{
				// Writing requires a login. Otherwise the dialog offers to go to login.
				if (accountController.isLogin()) {
					Intent intent = new Intent(getAttachedActivity(),
							PostedActivity.class);
					startActivity(intent);
				} else {
					login_dialog.show();
				}
				break;
			}
			default:
				break;
		}
	}
	


	@Override
	public void onLogin(User user) {
		// Reloads the list for the new user, then continues to the composer if the login began
		// from the dialog.
		loginStatue();
		if(isJump){
			Intent intent = new Intent(getAttachedActivity(), PostedActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onUserRefresh(User user) {}

	@Override
	public void onLogut() {
		loginStatue();
		// Clears the pending jump so a later login does not open the composer on its own.
		isJump = false;
	}

}
