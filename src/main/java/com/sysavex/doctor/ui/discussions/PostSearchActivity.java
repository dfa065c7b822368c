/*
 * Search screen for discussion posts. Every non-empty change to the search box sends a refresh
 * query for the whole text through DiscussionsController.postList, and a pull on the refresh
 * layout repeats that query. Answers fill datas, the list the adapter was built on, so changing it
 * and then calling notifyDataSetChanged redraws the rows. Three views take turns: the search hint
 * layout while the box is empty, the no-result layout when an answer leaves the list empty, and
 * the post list otherwise. Tapping the box's right-hand drawable empties it, and tapping a row
 * opens PostDetailActivity with that post's id.
 */
package com.sysavex.doctor.ui.discussions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.widget.LoadMoreListView;
import com.android.widget.SystemBarTintManager;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.DiscussionsController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.PostList;
import com.sysavex.doctor.ui.discussions.adapter.PostListAdapter;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class PostSearchActivity extends Activity implements TextWatcher,
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	private DiscussionsController discussionsController = DiscussionsController
			.getInstance();
	private SwipeRefreshLayout layout_refresh;
	private LinearLayout no_Result, ll_Search;
	private EditText et_search;
	private LoadMoreListView listView;
	/**
	 * Shared by loadData, the clear-drawable touch handler and onItemClick; row positions index
	 * straight into it.
	 */
	private List<PostList> datas;
	private PostListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_search);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.center);
		}

		layout_refresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);

		layout_refresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Reads the box at pull time, so the refresh is for whatever text is shown
						// then.
						loadData(true, et_search.getText().toString());
					}
				});
		layout_refresh.setProgressBackgroundColor(R.color.white);
		layout_refresh.setColorSchemeResources(R.color.center);
		layout_refresh.setSize(SwipeRefreshLayout.DEFAULT);
		findViewById(R.id.iv_back).setOnClickListener(this);

		ll_Search = (LinearLayout) findViewById(R.id.item_ll_play);
		no_Result = (LinearLayout) findViewById(R.id.ll_no_result);
		listView = (LoadMoreListView) findViewById(R.id.list_post);
		datas = new ArrayList<PostList>();
		adapter = new PostListAdapter(datas, this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		et_search = (EditText) findViewById(R.id.et_search);
		et_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 of getCompoundDrawables is the right-hand drawable; with none set,
				// touches are left to the EditText.
				Drawable drawable = et_search.getCompoundDrawables()[2];
				if (drawable == null)
					return false;
				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				// The touch hits the drawable when it lands in the strip of the drawable's width
				// just inside the right padding; e.g. width 600, padding 20 and drawable 48 give x
				// > 532.
				if (event.getX() > et_search.getWidth()
						- et_search.getPaddingRight()
						- drawable.getIntrinsicWidth()) {
					// Emptying the text fires onTextChanged with an empty box, which brings back
					// the hint layout without sending a query.
					et_search.setText("");
					datas.clear();
					adapter.notifyDataSetChanged();
				}
				// False on every path so the EditText still gets the event for focus and cursor
				// placement.
				return false;
			}
		});

		et_search.addTextChangedListener(this);

		listView.setVisibility(View.GONE);
		no_Result.setVisibility(View.GONE);
		ll_Search.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取数据
	 * 
	 * @param refresh
	 *            : 是否刷新
	 */
	public void loadData(final boolean refresh, final String content) {
		String opt;
		int id;
		if (refresh) {
			opt = "down";
			// The list is cleared before the cursor id is worked out, so a refresh always sends id
			// 0; its answer replaces the list again (see onTaskSuccess).
			datas.clear();
			adapter.notifyDataSetChanged();
		} else {
			opt = "up";
		}

		// "down" asks from the largest id held and "up" from the smallest; e.g. with ids 12, 9 and
		// 15 held, down sends 15 and up sends 9, and an empty list sends 0 either way.
		if (opt.equals("down")) {
			if (datas.size() > 0) {
				id = datas.get(0).id;
				for (int i = 1; i < datas.size(); i++) {
					if (id < datas.get(i).id) {
						id = datas.get(i).id;
					}
				}
			} else {
				id = 0;
			}

		} else {
			if (datas.size() > 0) {
				id = datas.get(0).id;
				for (int i = 1; i < datas.size(); i++) {
					if (id > datas.get(i).id) {
						id = datas.get(i).id;
					}
				}
			} else {
				id = 0;
			}
		}

		// Up to 100 posts are asked for per call, filtered by content.
		discussionsController.postList(id, opt, 100, content,
				new TaskListener<List<PostList>>() {
					@Override
					public void onTaskStart() {

					}

					@Override
					public void onTaskSuccess(List<PostList> result) {
						// An answer for a text no longer in the box is dropped.
						if (!content.equals(et_search.getText().toString())) return;
						// A refresh's answer replaces the list: another answer for the same text may
						// have filled it since the request was sent. A load-more's is appended.
						if (refresh) datas.clear();
						datas.addAll(result);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onTaskFaild(int errorCode, String reason) {
						UIUtils.toast(reason);
					}

					@Override
					public void onTaskFinish() {
						// These run before the text check, so a stale answer still stops the
						// refresh and load-more spinners.
						layout_refresh.setRefreshing(false);
						listView.loadMoreFinish();
						// Only the answer for the text in the box sets the layouts.
						if (!content.equals(et_search.getText().toString())) return;

						if (datas.size() == 0) {
							no_Result.setVisibility(View.VISIBLE);
							ll_Search.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
						} else {
							no_Result.setVisibility(View.GONE);
							ll_Search.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The box is read rather than s; both hold the text just changed.
		if (!TextUtils.isEmpty(et_search.getText().toString())) {
			loadData(true, s.toString());
		} else {
			no_Result.setVisibility(View.GONE);
			ll_Search.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PostDetailActivity.class);
		// The row position indexes datas directly, the same list the adapter shows.
		intent.putExtra("id", datas.get(position).id);
		startActivity(intent);
	}
}
