/*
 * Shows one single-choice question as a four-button radio group, taken from the full question list
 * in the intent at index "pos". A group selection marks exactly one answer as 1 and the other
 * three as 0 in that list. The previous and next buttons relaunch the single- or multiple-choice
 * screen with the same list and pos ∓1 and finish this one. Past the last question the list goes
 * to the result screen. Back from the title bar opens the exit dialog.
 */
package com.sysavex.doctor.ui.college.exam;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.Exam;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试----单选
 * 
 */
public class ExamRadioActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	private RadioButton rb_a, rb_b, rb_c, rb_d;
	private RadioGroup select_group;
	private TextView tv_title, btn_last, btn_next;
	/**
	 * Whole exam list; only the entry at pos is edited here, but all of it is forwarded.
	 */
	List<Exam> datas;
	private int course_id;
	private int pos;
	private Exam exam;
	private Dialog exam_dialog; // 退出考试确认对话框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio);
		setTitle("考试");
		// A missing list is replaced by an empty one, which skips question setup and leaves exam
		// unset.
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
		select_group = (RadioGroup) this.findViewById(R.id.select_group);
		// The listener is attached before the saved choice is restored below, so restoring a
		// button also rewrites the flags through onCheckedChanged.
		select_group.setOnCheckedChangeListener(this);
		rb_a = (RadioButton) this.findViewById(R.id.rb_a);
		rb_b = (RadioButton) this.findViewById(R.id.rb_b);
		rb_c = (RadioButton) this.findViewById(R.id.rb_c);
		rb_d = (RadioButton) this.findViewById(R.id.rb_d);
		if (datas.size() > 0) {
			// exam and datas.get(pos) are the same object, so flags set on exam travel with the
			// list.
			exam = datas.get(pos);
			if (exam == null)
				exam = new Exam();
			// A non-empty answers array is read at indices 0 to 3, so it needs at least four
			// entries.
			if (exam.answers.length > 0) {
				rb_a.setText(exam.answers[0].name);
				rb_b.setText(exam.answers[1].name);
				rb_c.setText(exam.answers[2].name);
				rb_d.setText(exam.answers[3].name);
				if (exam.answers[0].checked == 1) {
					rb_a.setChecked(true);
				}
				if (exam.answers[1].checked == 1) {
					rb_b.setChecked(true);
				}
				if (exam.answers[2].checked == 1) {
					rb_c.setChecked(true);
				}
				if (exam.answers[3].checked == 1) {
					rb_d.setChecked(true);
				}

			}
			tv_title.setText((pos + 1) + "." + exam.title);
		}
		// The tenth question, at index 9, shows the score icon on its next button.
		if (pos == 9)
			btn_next.setBackgroundResource(R.drawable.ic_exam_score);// 第十题为查看成绩
		initDialog();
	}

	/**
	 * The exit prompt reuses dialog_login: tv_register keeps the exam going and tv_cancel abandons
	 * it.
	 */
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
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 选中的一项记为1，其余清零
		switch (checkedId) {
		// Setting all four flags keeps one answer marked; for example, switching from a to c
		// leaves flags 0,0,1,0.
		case R.id.rb_a:
			exam.answers[0].checked = 1;
			exam.answers[1].checked = 0;
			exam.answers[2].checked = 0;
			exam.answers[3].checked = 0;
			break;
		case R.id.rb_b:
			exam.answers[0].checked = 0;
			exam.answers[1].checked = 1;
			exam.answers[2].checked = 0;
			exam.answers[3].checked = 0;
			break;
		case R.id.rb_c:
			exam.answers[0].checked = 0;
			exam.answers[1].checked = 0;
			exam.answers[2].checked = 1;
			exam.answers[3].checked = 0;
			break;
		case R.id.rb_d:
			exam.answers[0].checked = 0;
			exam.answers[1].checked = 0;
			exam.answers[2].checked = 0;
			exam.answers[3].checked = 1;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int n;
		Intent intent = null;
		int id = v.getId();
		switch (id) {
		case R.id.btn_last:
			n = 0;
			// n counts unchecked answers. With four answers, n == 4 means no choice yet, and both
			// moves are blocked until one is made.
			for (int i = 0; i < exam.answers.length; i++) {
				if (exam.answers[i].checked == 0)
					++n;
			}
			if (n == 4) {
				UIUtils.toast("请做出选择");
			} else if (pos == 0) {
				UIUtils.toast("无上一题");
			} else {
				// The previous question's type picks the screen: 1 reopens single choice, anything
				// else opens multiple choice, at pos - 1.
				if (datas.get(pos - 1).type == 1) {
					intent = new Intent(ExamRadioActivity.this,
							ExamRadioActivity.class);
					intent.putParcelableArrayListExtra("data",
							(ArrayList<? extends Parcelable>) datas);
					intent.putExtra("pos", pos - 1);
					intent.putExtra("id", course_id);
					startActivity(intent);
					// finish() keeps one question screen on the back stack while the answers ride
					// along in the list.
					finish();
				} else {
					intent = new Intent(ExamRadioActivity.this,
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
				// At index size - 1 the completed list goes to the result screen with the course
				// id and no pos.
				if (pos == datas.size() - 1) {
					// 最后一题
					intent = new Intent(ExamRadioActivity.this,
							ExamResultActivity.class);
					intent.putParcelableArrayListExtra("data",
							(ArrayList<? extends Parcelable>) datas);
					intent.putExtra("id", course_id);
					startActivity(intent);
					finish();
				} else {
					// The next question's type picks the screen, the same way as for the previous
					// one, at pos + 1.
					if (datas.get(pos + 1).type == 1) {
						intent = new Intent(ExamRadioActivity.this,
								ExamRadioActivity.class);
						intent.putParcelableArrayListExtra("data",
								(ArrayList<? extends Parcelable>) datas);
						intent.putExtra("pos", pos + 1);
						intent.putExtra("id", course_id);
						startActivity(intent);
						finish();
					} else {
						intent = new Intent(ExamRadioActivity.this,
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
}
