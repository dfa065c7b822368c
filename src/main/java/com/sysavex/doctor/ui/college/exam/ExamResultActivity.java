/*
 * Shows the result of an exam. onCreate reads the Exam list from the "data" extra and the course
 * id from the "id" extra, and loadScore sends the list to CourseController.examResult. The success
 * callback picks an image, a message and a button according to the returned score and attempt
 * count. The returned ExamResult is stored in a field so onClick can choose between retaking the
 * exam and closing the page. Until that callback runs, the field holds the ExamResult created in
 * onCreate.
 */
package com.sysavex.doctor.ui.college.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Exam;
import com.sysavex.doctor.model.ExamResult;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试结果展示页
 */
public class ExamResultActivity extends BaseActivity implements View.OnClickListener {

	private CourseController courseController = CourseController.getInstance();

	private List<Exam> datas;
	private ExamResult result;

	private TextView tv_result;
	private TextView btn_beagin;
	private ImageView imgResult;
	private int course_id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_result);
		setTitle("考试");
		// Unchecked cast of the serialized extra. A missing extra yields null, which the next
		// check replaces with an empty list, so examResult never receives null.
		datas = (List<Exam>) getIntent().getSerializableExtra("data");
		// Defaults to 0 when absent. It is only used when forwarded to ExamFirstActivity on a
		// retake.
		course_id = getIntent().getIntExtra("id", 0);
		if (datas == null) {
			datas = new ArrayList<>();
		}

		// Gives onClick a non-null object to read ttcount from before the success callback
		// replaces it.
		result = new ExamResult();

		tv_result = (TextView) findViewById(R.id.tv_result);
		imgResult = (ImageView) findViewById(R.id.iv_result);
		btn_beagin = (TextView) findViewById(R.id.btn_beagin);
		btn_beagin.setOnClickListener(this);

		loadScore();
	}

	/**
	 * 计算结果
	 */
	private void loadScore() {
		courseController.examResult(datas, new TaskListener<ExamResult>() {
			@Override
			public void onTaskSuccess(ExamResult result) {
				ExamResultActivity.this.result = result;
				// The pass mark of 80 is inclusive: a tcount of 80 shows the pass image and the
				// credit message, while 79 falls into the failure branches.
				if (result.tcount >= 80) {
					imgResult.setImageResource(R.drawable.ic_exam_pass);
					StringBuilder sb = new StringBuilder();
					sb.append("本次考试")
							.append(result.tcount)

							.append("分，恭喜您获得")
							.append(result.credit)
							.append("学分奖励");
					tv_result.setText(sb.toString());
					btn_beagin.setVisibility(View.GONE);
				} else {
					// A ttcount of 2 or less still offers a retake button. A ttcount of 3 or more
					// gives the button the watch-video background instead.
					if (result.ttcount <= 2) {
						imgResult.setImageResource(R.drawable.ic_exam_failure);
						StringBuilder sb = new StringBuilder();
						sb.append("本次考试")
								.append(result.tcount)
								.append("分，未获得学分，要加油呦！");
						tv_result.setText(sb.toString());
						btn_beagin.setVisibility(View.VISIBLE);
						btn_beagin.setBackgroundResource(R.drawable.ic_exam_agine);
					} else {
						imgResult.setImageResource(R.drawable.ic_exam_failure);
						StringBuilder sb = new StringBuilder();
						sb.append("您已三次考试得分低于80分，请认真在看一遍视频哦");
						tv_result.setText(sb.toString());
						btn_beagin.setVisibility(View.VISIBLE);
						btn_beagin.setBackgroundResource(R.drawable.ic_watch_play);
					}
				}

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

	@Override
	public void onTitleBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_beagin:
				// Uses the same attempt threshold as the display. At a ttcount of 2 or less it
				// opens ExamFirstActivity with the course id and closes this page; otherwise it
				// only closes this page.
				if (result.ttcount <= 2) {
					Intent intent = new Intent(this, ExamFirstActivity.class);
					intent.putExtra("id", course_id);
					startActivity(intent);
					finish();
				} else {
					finish();
				}
				break;
		}
	}
}
