/*
 * Lists job postings page by page and opens the detail or search screen. onCreate sets up the
 * XListView with load-more only, adds a search icon to the title bar, attaches a
 * TalentExchangeAdapter over datas, then calls initData for the first page. onLoadMore fetches the
 * page after the smallest loaded jid and appends it. Both callbacks change datas, the list the
 * adapter reads, and then call notifyDataSetChanged. keyword is not assigned in this class, so
 * both requests pass it as null.
 */
package com.sysavex.doctor.ui.discover.talentexchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.widget.xlistview.XListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.FindController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Job;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.discover.talentexchange.adapter.TalentExchangeAdapter;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 人才交流Activity
 */
public class TalentExchangeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {
	private XListView lv_talent_exchange;
	private TalentExchangeAdapter adapter;
	private List<Job> datas;
	private FindController findController = FindController.getInstance();
	private ImageView iv_serach;
	//搜索关键字
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talent_exchange);
		setTitle(R.string.title_talent_exchange);
		lv_talent_exchange = (XListView) findViewById(R.id.lv_talent_axchange);
		lv_talent_exchange.setXListViewListener(this);
		lv_talent_exchange.setPullLoadEnable(true);
		lv_talent_exchange.setPullRefreshEnable(false);
		//头部的放大镜
		View view=LayoutInflater.from(this).inflate(R.layout.item_search_icon,null);
		addTitleRightView(view);
		view.findViewById(R.id.iv_jumpsearch).setOnClickListener(this);
		datas = new ArrayList<Job>();
		adapter = new TalentExchangeAdapter(this, datas);
		lv_talent_exchange.setAdapter(adapter);
		lv_talent_exchange.setOnItemClickListener(this);
		// Runs last, so the adapter and list exist before any result arrives.
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent itJumpTalentExchangeDetail = new Intent(this,
				TalentExchangeDetailActivity.class);
		Bundle bundle = new Bundle();
		// XListView positions run one ahead of datas, hence position - 1; the Job travels
		// serialized under "JOB".
		bundle.putSerializable("JOB", datas.get(position - 1));
		itJumpTalentExchangeDetail.putExtras(bundle);
		startActivity(itJumpTalentExchangeDetail);
	}

	@Override
	public void onRefresh(XListView listView) {

	}

	@Override
	public void onLoadMore(final XListView listView) {
		// The cursor for the next page is the smallest jid currently loaded, or 1 when nothing is
		// loaded; for example, jids 50, 44 and 47 give 44.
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
						datas.addAll(jobs);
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

	private void initData() {
		// Requests the first page with cursor "0" and direction "down".
		findController.getJobList("0", "down", keyword,
				new TaskListener<List<Job>>() {

					@Override
					public void onTaskStart() {

					}

					@Override
					public void onTaskSuccess(List<Job> jobs) {
						// Clearing first makes this call replace the list rather than extend it.
						datas.clear();
						datas.addAll(jobs);
						adapter.notifyDataSetChanged();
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
	public void onClick(View v) {
		
		// Any click delivered here opens JobSearchActivity, and only the title bar's search icon
		// is registered.
		Intent intent=new Intent(this,JobSearchActivity.class);
		startActivity(intent);
		
	}
}
