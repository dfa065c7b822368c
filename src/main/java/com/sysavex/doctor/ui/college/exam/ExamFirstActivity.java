/*
 * Entry screen of a course exam: tapping the start button fetches the question list, then hands it
 * to the screen that matches the first question's type. The start button and both dialog buttons
 * share one onClick. Going back from the title bar opens a confirmation dialog instead of leaving
 * at once.
 */
package com.sysavex.doctor.ui.college.exam;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Exam;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试开始
 * 
 */
public class ExamFirstActivity extends BaseActivity implements View.OnClickListener{
	private TextView btn_exam_begin;//开始考试
	List<Exam> datas;
	private Dialog exam_dialog; // 退出考试确认对话框
	/**
	 * Course id from the launching intent; it defaults to 0 when absent and is forwarded to every
	 * question screen.
	 */
	private int course_id;
	private CourseController courseController = CourseController.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam_first);
		setTitle("考试");
		course_id=getIntent().getIntExtra("id", 0);
		btn_exam_begin =(TextView) this.findViewById(R.id.btn_exam_begin);
		btn_exam_begin.setOnClickListener(this);
		datas = new ArrayList<Exam>();
		initDialog();
	}
	/**
	 * Reuses the dialog_login layout as an exit prompt: tv_register becomes "continue exam" and
	 * tv_cancel becomes "give up".
	 */
	private void initDialog(){
		View llDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);
		TextView btn_continue = (TextView) llDialogView.findViewById(R.id.tv_register);
		TextView btn_forgive = (TextView) llDialogView.findViewById(R.id.tv_cancel);
		TextView tv_content = (TextView) llDialogView.findViewById(R.id.tv_content);
		tv_content.setText("退出考试将无法获得学分");
		btn_continue.setText("继续考试");
		btn_forgive.setText("放弃考试");
		btn_continue.setOnClickListener(this);
		btn_forgive.setOnClickListener(this);
		exam_dialog = new Dialog(this, R.style.circleDialog);
		exam_dialog.setContentView(llDialogView);
	}
	@Override
	public void onTitleBackPressed() {
		exam_dialog.show();
	}
	public void loadData() {

		// Runs only when the start button is clicked, not in onCreate.
		courseController.examBegin(course_id, new TaskListener<List<Exam>>() {

			@Override
			public void onTaskStart() {
			}

			@Override
			public void onTaskSuccess(List<Exam> exams) {
				datas =exams;
				if(datas.size()>0){
					// Type 1 is answered on the single-choice screen; every other type goes to the
					// multiple-choice screen. Both get the whole list and start at index 0.
					if(datas.get(0).type==1){
						Intent intent = new Intent(ExamFirstActivity.this,ExamRadioActivity.class);
						// The cast needs the returned list to be an ArrayList whose Exam elements
						// are Parcelable.
						intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) datas);
						intent.putExtra("pos", 0);
						intent.putExtra("id", course_id);
						startActivity(intent);
						// Finishing here keeps the start screen off the back stack once the
						// questions begin.
						finish();
					}else{
						Intent intent = new Intent(ExamFirstActivity.this,ExamMultiActivity.class);
						intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) datas);
						intent.putExtra("pos", 0);
						intent.putExtra("id", course_id);
						startActivity(intent);
						finish();
					}
						
				}else{
					// With no questions the user stays on this screen and can tap start again.
					UIUtils.toast("无考题");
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
	public void onClick(View v) {
		int id =v.getId();
		switch (id) {
		case R.id.btn_exam_begin:
			loadData();
			break;
		case R.id.tv_cancel:
			// Giving up dismisses the dialog before finishing, so the dialog is not left attached
			// to a closing window.
			exam_dialog.dismiss();
			finish();
			break;
		case R.id.tv_register:
			exam_dialog.dismiss();
			break;

		default:
			break;
		}
		
	}
}
