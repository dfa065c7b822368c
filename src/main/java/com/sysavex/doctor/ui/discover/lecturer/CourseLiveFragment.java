/*
 * Lists the current lecturer's live sessions, copied from the static lecturer in
 * LecturerIntroduceActivity, and handles two clicks that ExpertPlayAdapter forwards to this
 * fragment: opening a session's page and booking a live session. Both clicks read a value from the
 * clicked view's tag. Booking requires a logged-in account and goes through CourseController,
 * which reports back with a toast.
 */
package com.sysavex.doctor.ui.discover.lecturer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.Constant;
import com.sysavex.doctor.ui.BaseFragment;
import com.sysavex.doctor.ui.college.HistoryVideoActivity;
import com.sysavex.doctor.ui.college.adapter.ExpertPlayAdapter;
import com.sysavex.doctor.ui.college.collegenew.PlayDetailActivity;
import com.sysavex.doctor.ui.discover.ToLoginDialog;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲师课程-直播
 */
public class CourseLiveFragment extends BaseFragment implements View.OnClickListener {
	private ListView lv;
	private List<BaseSearch> datas;
	private ExpertPlayAdapter adapter;
	private TextView tv_no_result;
	private AccountController accountController = AccountController.getInstance();
	private CourseController courseController = CourseController.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_corse_live, null);
		lv = (ListView) view.findViewById(R.id.lv);
		tv_no_result = (TextView) view.findViewById(R.id.tv_no_result);

		// A fresh list is filled with addAll, so the adapter holds its own list and does not share
		// the lecturer's lives list.
		datas = new ArrayList<>();

		if(LecturerIntroduceActivity.mlecturer.lives != null){
			datas.addAll(LecturerIntroduceActivity.mlecturer.lives);
			if (datas.size() == 0){
				tv_no_result.setVisibility(View.VISIBLE);
			}
		}

		// Passing this as the listener routes the adapter's row clicks to onClick below.
		adapter = new ExpertPlayAdapter(getAttachedActivity(), this, datas);
		lv.setAdapter(adapter);

		return view;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_play: {
				Intent intent = new Intent();
				// Here the tag is the row position; an itme_type of 1 opens the history video
				// screen with play type OLD, any other value opens the play detail screen with
				// ADVANCE, and both receive the session id.
				int position = (int) v.getTag();
				if (datas.get(position).itme_type == 1) {

					intent.putExtra("play_type", Constant.OLD);
					intent.setClass(getActivity(), HistoryVideoActivity.class);
				} else {
					intent.putExtra("play_type", Constant.ADVANCE);
					intent.setClass(getActivity(), PlayDetailActivity.class);
				}
				intent.putExtra("id", datas.get(position).id);
				startActivity(intent);
			}break;
			case R.id.iv_register: {
				if (accountController.isLogin()) {
					// For the register button the tag holds the id to book, not a row position.
					int id = (int) v.getTag();
					registerName(id); //直播预约
				} else {
					new ToLoginDialog(getAttachedActivity()).show();
				}
			} break;
		}
	}

	private void registerName(int id) {
		// Either outcome ends in a toast: the returned message on success, the failure reason
		// otherwise.
		courseController.registerName(id, new TaskListener<String>() {

			@Override
			public void onTaskSuccess(String msg) {
				UIUtils.toast(msg);
			}

			@Override
			public void onTaskStart() {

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

}
