/*
 * Shows a list of lecturers filled batch by batch: onCreate loads the first batch with cursor "0"
 * and direction "down", and each load-more request asks for the batch "up" from the smallest
 * lecturer id already loaded. Both requests append to the same datas list behind the adapter, and
 * tapping a row opens that lecturer's introduction screen with the lecturer id. Pull-to-refresh is
 * switched off, so only load-more triggers further requests.
 */
package com.sysavex.doctor.ui.discover.lecturer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.widget.xlistview.XListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.FindController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.BaseLecturer;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.discover.lecturer.adapter.LecturerAdapter;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class LecturerActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView lv_lecturer;
	private List<BaseLecturer> datas;
	private LecturerAdapter adapter;
	private FindController findController = FindController.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lecturer);
		setTitle(R.string.title_lecturer);
		lv_lecturer = (XListView) findViewById(R.id.lv_lecturer);
		lv_lecturer.setXListViewListener(this);
		lv_lecturer.setPullRefreshEnable(false);
		lv_lecturer.setPullLoadEnable(true); //底部显示正在加载

		datas = new ArrayList<BaseLecturer>();
		adapter = new LecturerAdapter(this, datas);
		lv_lecturer.setAdapter(adapter);

		findController.lecturerList("0", "down", new TaskListener<List<BaseLecturer>>() {

			@Override
			public void onTaskSuccess(List<BaseLecturer> baseLecturers) {
				if(baseLecturers != null){
					// Results are appended after the existing rows; a null result leaves the list
					// unchanged.
					datas.addAll(baseLecturers);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				UIUtils.toast(reason);
			}

			@Override
			public void onTaskFinish() {
			}
		});

		lv_lecturer.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent itJumpLectureIntroduce = new Intent(LecturerActivity.this, LecturerIntroduceActivity.class);
		// The clicked position is shifted down by one before indexing datas, so list position 1
		// maps to the first lecturer.
		itJumpLectureIntroduce.putExtra("lid", datas.get(position - 1).lecturer_id);
		startActivity(itJumpLectureIntroduce);
	}

	@Override
	public void onRefresh(XListView listView) {
	}

	@Override
	public void onLoadMore(final XListView listView) {
		// The cursor is the smallest numeric lecturer_id loaded so far, or 1 when nothing is
		// loaded; for ids "12", "7" and "9" the loop keeps 7 and the request is ("7", "up").
		int id;
		if (datas.size() == 0){
			id = 1;
		}else {
			id = Integer.valueOf(datas.get(0).lecturer_id);
			for (int i = 1; i < datas.size(); i++) {
				if (id > Integer.valueOf(datas.get(i).lecturer_id)) {
					id = Integer.valueOf(datas.get(i).lecturer_id);
				}
			}
		}

		findController.lecturerList(id + "", "up", new TaskListener<List<BaseLecturer>>() {
			@Override
			public void onTaskSuccess(List<BaseLecturer> baseLecturers) {
				if (baseLecturers != null) {
					datas.addAll(baseLecturers);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskFaild(int errorCode, String reason) {
				UIUtils.toast(reason);
			}

			@Override
			public void onTaskFinish() {
				// Ends the list's loading indicator once the load-more request finishes.
				listView.stopRefresh();
				listView.stopLoadMore();


			}
		});
	}
}
