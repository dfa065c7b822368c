/*
 * Shows one multiple-choice question with four check boxes, taken from the full question list
 * passed in the intent at index "pos". Each box change writes its checked flag (1 or 0) back into
 * that list. Moving to the previous or next question starts a fresh single- or multiple-choice
 * screen with the same list and pos ∓1, then finishes this one, so the selections travel with the
 * list. Going past the last question opens the result screen. Back from the title bar opens the
 * exit dialog.
 */
package com.sysavex.doctor.ui.college.exam;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.Exam;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试----多选
 */
public class ExamMultiActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private CheckBox cb_a, cb_b, cb_c, cb_d;
	private TextView tv_title, btn_last, btn_next;
	/**
	 * All questions of the exam; this screen edits only the entry at pos but forwards the whole
	 * list.
	 */
	List<Exam> datas;
	private int course_id;
	/**
	 * Zero-based index of the question shown here; the title shows pos + 1.
	 */
	private int pos;
	private Exam exam;
	private Dialog exam_dialog; // 退出考试确认对话框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_select);
		setTitle("考试");
		// A missing list becomes empty, so the question setup below is skipped.
		datas = (List<Exam>) getIntent().getSerializableExtra("data");
		pos = getIntent().getIntExtra("pos", 0);
		course_id = getIntent().getIntExtra("id", 0);
		if (datas == null)
			datas = new ArrayList<Exam>();
		btn_last = (TextView) this.findViewById(R.id.btn_last);
		btn_next = (TextView) this.findViewById(R.id.btn_next);
		btn_last.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		tv_title = (TextView) this.findViewById(R.id.tv_exam_title);
		cb_a = (CheckBox) this.findViewById(R.id.cb_a);
		cb_b = (CheckBox) this.findViewById(R.id.cb_b);
		cb_c = (CheckBox) this.findViewById(R.id.cb_c);
		cb_d = (CheckBox) this.findViewById(R.id.cb_d);
		cb_a.setOnCheckedChangeListener(this);
		cb_b.setOnCheckedChangeListener(this);
		cb_c.setOnCheckedChangeListener(this);
		cb_d.setOnCheckedChangeListener(this);
		if (datas.size() > 0) {
			// exam is the same object as datas.get(pos), so flags written through either reference
			// are seen by both.
			exam = datas.get(pos);
			if (exam == null)
				exam = new Exam();
			// Any non-empty answers array must hold at least four entries, one per check box.
			if (exam.answers.length > 0) {
				cb_a.setText(exam.answers[0].name);
				cb_b.setText(exam.answers[1].name);
				cb_c.setText(exam.answers[2].name);
				cb_d.setText(exam.answers[3].name);
				// Restores earlier choices when the user returns to this question. setChecked
				// fires onCheckedChanged, which writes the same value back.
				if (exam.answers[0].checked == 1) {
					cb_a.setChecked(true);
				}
				if (exam.answers[1].checked == 1) {
					cb_b.setChecked(true);
				}
				if (exam.answers[2].checked == 1) {
					cb_c.setChecked(true);
				}
				if (exam.answers[3].checked == 1) {
					cb_d.setChecked(true);
				}
			}
			tv_title.setText((pos + 1) + "." + exam.title);
		}
		// Index 9 is the tenth question, whose next button gets the score icon.
		if (pos == 9)
			btn_next.setBackgroundResource(R.drawable.ic_exam_score);// 第十题为查看成绩
		initDialog();
	}

	private void initDialog() {
		View llDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_login, null);
		TextView btn_continue = (TextView) llDialogView
				.findViewById(R.id.tv_register);
		TextView btn_forgive = (TextView) llDialogView
				.findViewById(R.id.tv_cancel);
		TextView tv_content = (TextView) llDialogView
				.findViewById(R.id.tv_content);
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

	@Override
	public void onClick(View v) {
		int n;
		// n counts unchecked answers. With four answers, n == 4 means nothing was chosen, and both
		// buttons refuse to move until something is.
		Intent intent = null;
		int id = v.getId();
		switch (id) {
		case R.id.btn_last:
			n = 0;
			for (int i = 0; i < exam.answers.length; i++) {
				if (exam.answers[i].checked == 0)
					++n;
			}
			if (n == 4) {
				UIUtils.toast("请做出选择");
			} else if (pos == 0) {
				UIUtils.toast("无上一题");
			} else {
				// The target screen is picked by the previous question's type: 1 goes to single
				// choice, anything else to multiple choice.
				if (datas.get(pos - 1).type == 1) {
					intent = new Intent(ExamMultiActivity.this,
							ExamRadioActivity.class);
					intent.putParcelableArrayListExtra("data",
							(ArrayList<? extends Parcelable>) datas);
					intent.putExtra("pos", pos - 1);
					intent.putExtra("id", course_id);
					startActivity(intent);
					// Finishing after each move leaves only one question screen on the back stack.
					finish();
				} else {
					intent = new Intent(ExamMultiActivity.this,
							ExamMultiActivity.class);
					intent.putParcelableArrayListExtra("data",
							(ArrayList<? extends Parcelable>) datas);
					intent.putExtra("pos", pos - 1);
					intent.putExtra("id", course_id);
					startActivity(intent);
					finish();
				}
			}
			break;
		case R.id.btn_next:

			n = 0;
			for (int i = 0; i < exam.answers.length; i++) {
				if (exam.answers[i].checked == 0)
					++n;
			}
			if (n == 4) {
				UIUtils.toast("请做出选择");
			} else {
				// On the last index the list, with all its flags, goes to the result screen
				// instead of another question.
				if (pos == datas.size() - 1) {
					intent = new Intent(ExamMultiActivity.this,
							ExamResultActivity.class);
					intent.putParcelableArrayListExtra("data",
							(ArrayList<? extends Parcelable>) datas);
					intent.putExtra("id", course_id);
					startActivity(intent);
					finish();
				} else {
					if (datas.get(pos + 1).type == 1) {
						intent = new Intent(ExamMultiActivity.this,
								ExamRadioActivity.class);
						intent.putParcelableArrayListExtra("data",
								(ArrayList<? extends Parcelable>) datas);
						intent.putExtra("pos", pos + 1);
						intent.putExtra("id", course_id);
						startActivity(intent);
						finish();
					} else {
						intent = new Intent(ExamMultiActivity.this,
								ExamMultiActivity.class);
						intent.putParcelableArrayListExtra("data",
								(ArrayList<? extends Parcelable>) datas);
						intent.putExtra("pos", pos + 1);
						intent.putExtra("id", course_id);
						startActivity(intent);
						finish();
					}
				}
			}
			break;
		case R.id.tv_cancel:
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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box maps to a fixed answer index, a to 0 through d to 3. Unchecking writes 0, so a
		// box turned on and off again counts as unanswered.
		int id = buttonView.getId();// id：当前变换checkbox的id，isChecked：变换后的boolean值
		switch (id) {
		case R.id.cb_a:
			if (isChecked)
				datas.get(pos).answers[0].checked = 1;
			else
				datas.get(pos).answers[0].checked = 0;
			break;
		case R.id.cb_b:
			if (isChecked)
				datas.get(pos).answers[1].checked = 1;
			else
				datas.get(pos).answers[1].checked = 0;
			break;
		case R.id.cb_c:
			if (isChecked)
				datas.get(pos).answers[2].checked = 1;
			else
				datas.get(pos).answers[2].checked = 0;
			break;
		case R.id.cb_d:
			if (isChecked)
				datas.get(pos).answers[3].checked = 1;
			else
				datas.get(pos).answers[3].checked = 0;
			break;
		}
	}
}
