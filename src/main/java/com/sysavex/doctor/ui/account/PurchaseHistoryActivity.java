/*
 * Lists the courses the user has bought. onCreate gives the adapter an empty list, then asks
 * AccountController.purchaseHistory. On success, that same list is refilled in place and the
 * adapter notified, or the empty-state text is shown. Tapping a row opens OnlineVideoPlayActivity
 * with that course's id.
 */
package com.sysavex.doctor.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.account.adapter.PurchaseHistoryAdapter;
import com.sysavex.doctor.ui.college.collegenew.OnlineVideoPlayActivity;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 购买记录
 * 
 */
public class PurchaseHistoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView lv_purchase_history;
	private TextView tv_no_history;
	/**
	 * The same instance the adapter holds. It is only cleared and refilled, never reassigned, so
	 * the adapter keeps seeing it.
	 */
	private List<OnlineCourse> data;
	private PurchaseHistoryAdapter adapter;

	private AccountController accountController = AccountController
			.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_history);
		setTitle(R.string.title_purchase_history);
		lv_purchase_history = (ListView) findViewById(R.id.lv_purchase_history);
		tv_no_history = (TextView) findViewById(R.id.tv_no_history);
		data = new ArrayList<>();
		adapter = new PurchaseHistoryAdapter(this, data);
		lv_purchase_history.setAdapter(adapter);
		lv_purchase_history.setOnItemClickListener(this);
		accountController.purchaseHistory(new TaskListener<List<OnlineCourse>>() {

			@Override
			public void onTaskStart() {
				// The progress indicator is hidden in onTaskSuccess.
				showProgress("");
			}

			@Override
			public void onTaskSuccess(List<OnlineCourse> purchaseHistories) {
				hideProgress();
				// An empty result shows the no-history text and leaves data as it was.
				if (purchaseHistories.size() == 0) {
					tv_no_history.setVisibility(View.VISIBLE);
				} else {
					tv_no_history.setVisibility(View.GONE);
					data.clear();
					data.addAll(purchaseHistories);
					adapter.notifyDataSetChanged();
				}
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

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Intent itJumpToDetail = new Intent(this, OnlineVideoPlayActivity.class);
		// position indexes data directly. That works because the adapter was built on this same
		// list.
		itJumpToDetail.putExtra("id", data.get(position).id);
		startActivity(itJumpToDetail);
	}
}
