/*
 * Searches job postings as the user types and passes the keyword to TalentExchangeAdapter. Each
 * non-empty text change stores the text in keyword and calls initData, which replaces datas with
 * the first page from FindController. onLoadMore appends further pages, using the smallest jid
 * loaded as the cursor. datas is the list the adapter renders, so each change is followed by
 * notifyDataSetChanged. Tapping a row opens TalentExchangeDetailActivity with that Job, and a tap
 * on the search field's right-hand icon clears the text.
 */
package com.sysavex.doctor.ui.discover.talentexchange;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.widget.SystemBarTintManager;
import com.android.widget.xlistview.XListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.FindController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Job;
import com.sysavex.doctor.ui.discover.talentexchange.adapter.TalentExchangeAdapter;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *人才交流搜索activity
 */
public class JobSearchActivity extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private XListView lv_search_list;
	private LinearLayout item_ll_play;
	private ImageView iv_back;
	private EditText et_search;
	// 搜索关键字
	private String keyword;
	private TalentExchangeAdapter adapter;
	private List<Job> datas;
	private FindController findController = FindController.getInstance();
	private LinearLayout ll_no_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_search);
		// Only on KitKat and later is the status bar made translucent, with SystemBarTintManager
		// painting R.color.center behind it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.center);
		}
		lv_search_list = (XListView) findViewById(R.id.lv_search_list);
		item_ll_play = (LinearLayout) findViewById(R.id.item_ll_play);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_no_result = (LinearLayout) findViewById(R.id.ll_no_result);
		iv_back.setOnClickListener(this);
		// 设置刷新与加载更多
		lv_search_list.setXListViewListener(this);
		// Only load-more paging is active here: pull-to-refresh is turned off and onRefresh is
		// empty.
		lv_search_list.setPullLoadEnable(true);
		lv_search_list.setPullRefreshEnable(false);
		lv_search_list.setOnItemClickListener(this);
		//输入框
		et_search = (EditText) findViewById(R.id.et_search);
		// The item_ll_play panel shows until the first non-empty input, when onTextChanged swaps
		// it for the result list.
		item_ll_play.setVisibility(View.VISIBLE);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text, including the clear done by the icon tap, starts no query, so the
				// last results stay on screen.
				if (s.length() != 0) {
					lv_search_list.setVisibility(View.VISIBLE);
					item_ll_play.setVisibility(View.GONE);
					keyword = s.toString();
					initData(keyword);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 点击右侧图标清空输入框
		et_search.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 of getCompoundDrawables is the right-hand drawable, in the order left,
				// top, right, bottom.
				Drawable drawable = et_search.getCompoundDrawables()[2];
				// 如果右边没有图片，不再处理
				if (drawable == null)
					return false;
				// 如果不是抬起事件，不再处理
				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				// A tap counts when x falls within the icon's width to the left of the right
				// padding; for example, width 600, padding 20 and icon 40 clear the field for x >
				// 540.
				if (event.getX() > et_search.getWidth()
						- et_search.getPaddingRight()
						- drawable.getIntrinsicWidth()) {
					et_search.setText("");
				}
				// Returning false lets the EditText handle the touch as usual, so focus and cursor
				// placement still work.
				return false;
			}
		});
		datas = new ArrayList<Job>();
		adapter = new TalentExchangeAdapter(this, datas);
		lv_search_list.setAdapter(adapter);
	}

	/**
	 * The key argument is not read; the query uses the keyword field, which onTextChanged sets to
	 * the same text just before calling.
	 */
	private void initData(String key) {
		// Requests with cursor "0" and direction "down", unlike onLoadMore, which sends the
		// smallest jid with "up".
		findController.getJobList("0", "down", keyword,
				new TaskListener<List<Job>>() {

					@Override
					public void onTaskStart() {

					}

					@Override
					public void onTaskSuccess(List<Job> jobs) {
						// The list is cleared before the size check, so a search with no matches
						// drops the old results and shows the no-result panel.
						datas.clear();
						if (jobs.size() != 0) {
							datas.addAll(jobs);
							adapter.setKeyWord(keyword);
							adapter.notifyDataSetChanged();
							ll_no_result.setVisibility(View.GONE);
						} else {
							adapter.notifyDataSetChanged();
							ll_no_result.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onTaskFinish() {

					}

					@Override
					public void onTaskFaild(int errorCode, String reason) {
						UIUtils.toast(reason);
					}

				});
	}

	@Override
	public void onRefresh(XListView listView) {

	}

	@Override
	public void onLoadMore(final XListView listView) {
		// The cursor is the smallest jid loaded, found by a linear scan; for example, jids 42, 37
		// and 40 give 37, and an empty list uses 1.
		int id;
		if (datas.size() == 0) {
			id = 1;
		} else {
			id = datas.get(0).jid;
			for (int i = 1; i < datas.size(); i++) {
				if (id > datas.get(i).jid) {
					id = datas.get(i).jid;
				}
			}
		}
		findController.getJobList(id + "", "up", keyword,
				new TaskListener<List<Job>>() {
					@Override
					public void onTaskStart() {

					}

					@Override
					public void onTaskSuccess(List<Job> jobs) {
						// The new page is appended to the current results, and setKeyWord is
						// called again with the current keyword.
						datas.addAll(jobs);
						adapter.setKeyWord(keyword);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onTaskFinish() {
						// Called after both success and failure, so the list always leaves its
						// loading state.
						listView.stopRefresh();
						listView.stopLoadMore();
					}

					@Override
					public void onTaskFaild(int errorCode, String reason) {
						UIUtils.toast(reason);
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 传入Job
		Intent itJumpTalentExchangeDetail = new Intent(this,
				TalentExchangeDetailActivity.class);
		Bundle bundle = new Bundle();
		// XListView positions run one ahead of datas, so position - 1 picks the tapped Job.
		bundle.putSerializable("JOB", datas.get(position - 1));
		itJumpTalentExchangeDetail.putExtras(bundle);
		startActivity(itJumpTalentExchangeDetail);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is registered with this listener.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

}
