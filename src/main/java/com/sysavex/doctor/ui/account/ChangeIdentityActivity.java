/*
 * Lets the user pick one of five identities, either to change the logged-in user's identity or as
 * the last step of registration. In onCreate the TYPE extra picks the mode. Change mode preselects
 * the current identity and saves it through personInfoNameUpdate. Register mode reads the phone,
 * captcha and password extras, and on finish it registers and then logs in. Radio buttons and
 * their row layouts lead to one selection, held in identity as a code from 1 to 5, and the chosen
 * label is coloured light blue.
 */
package com.sysavex.doctor.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.UIUtils;

/**
 * 身份变更或注册时身份选择activity
 */
public class ChangeIdentityActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Row layouts; clicking one checks its radio button, and that button's change listener then
	 * records the identity.
	 */
	private LinearLayout ll_doctor;
	private LinearLayout ll_doctor_student;
	private LinearLayout ll_else;
	private LinearLayout ll_nurse;
	private LinearLayout ll_engineer;
	private RadioButton rb_doctor;
	private RadioButton rb_doctor_student;
	private RadioButton rb_nurse;
	private RadioButton rb_engineer;
	private Button bt_save;
	private Button btn_finish;
	private LinearLayout ll_agreement;
	private TextView tv_doctor_student;
	private TextView tv_doctor;
	private TextView tv_else;
	private TextView tv_nurse;
	private TextView tv_engineer;
	private TextView tv_agreement;
	private RadioButton rb_else;
	private AccountController controller = AccountController.getInstance();
	// 识别activity，0代表默认身份选择1代表身份修改2代表身份注册
	private int type;
	/**
	 * The code is sent as a string: 1 is rb_doctor_student, 2 rb_doctor, 3 rb_else, 4 rb_nurse and
	 * 5 rb_engineer.
	 */
	private int identity = 1;// 默认身份为大学生
	/**
	 * Register-mode values taken from the starting intent; they stay null in change mode and only
	 * btn_finish reads them.
	 */
	private String phoneNumber;
	private String captchaNumber;
	private String passWord;
	/**
	 * The "TYPE" values that onCreate compares against.
	 */
	public static final int CHANGE_INDENTITY = 1;
	public static final int REGIEST_INDENTITY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_identity);
		// The views must be found and their listeners attached before the mode logic below sets
		// visibility and checks a button.
		initView();
		Intent it = getIntent();
		// A missing TYPE extra gives 0, which matches neither constant, so neither branch runs and
		// no title or button layout is set here.
		type = it.getIntExtra("TYPE", 0);
		if (type == CHANGE_INDENTITY) {
			setTitle("我的身份");
			bt_save.setVisibility(View.VISIBLE);
			btn_finish.setVisibility(View.GONE);
			ll_agreement.setVisibility(View.GONE);
			// Change mode reads the logged-in user. A value outside "1" to "5" leaves every button
			// unchecked, and identity stays at its default of 1.
			String currentIdentity = controller.getCurrentLoginUser().identity;
			//根据当前身份设置选中项
			if ("1".equals(currentIdentity)) {
				// setChecked fires onCheckedChanged, which sets identity and the label colours, so
				// no extra code is needed to record the preselection.
				rb_doctor_student.setChecked(true);
			} else if ("2".equals(currentIdentity)) {
				rb_doctor.setChecked(true);
			} else if ("3".equals(currentIdentity)) {
				rb_else.setChecked(true);
			} else if ("4".equals(currentIdentity)) {
				rb_nurse.setChecked(true);
			} else if ("5".equals(currentIdentity)) {
				rb_engineer.setChecked(true);
			}
		} else if (type == REGIEST_INDENTITY) {
			setTitle("身份选择");
			bt_save.setVisibility(View.GONE);
			btn_finish.setVisibility(View.VISIBLE);
			ll_agreement.setVisibility(View.VISIBLE);
			phoneNumber = it.getStringExtra("phoneNumber");
			captchaNumber = it.getStringExtra("captchaNumber");
			passWord = it.getStringExtra("passWord");

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case acts only when isChecked is true. Unchecking the other buttons calls back into
		// this method with false, which changes nothing, so the five buttons act as one group
		// without a RadioGroup.
		switch (buttonView.getId()) {
		case R.id.rb_doctor_student:
			if (isChecked) {
				// For example, checking rb_doctor_student sets identity to 1, unchecks the other
				// four buttons and colours tv_doctor_student.
				identity = 1;
				rb_doctor.setChecked(false);
				rb_else.setChecked(false);
				rb_nurse.setChecked(false);
				rb_engineer.setChecked(false);
				checkedDoctorStudent();
			}
			break;
		case R.id.rb_doctor:
			if (isChecked) {
				identity = 2;
				rb_doctor_student.setChecked(false);
				rb_else.setChecked(false);
				rb_nurse.setChecked(false);
				rb_engineer.setChecked(false);
				checkedDoctor();
			}
			break;
		case R.id.rb_nurse:
			if (isChecked) {
				identity = 4;
				rb_doctor.setChecked(false);
				rb_else.setChecked(false);
				rb_doctor_student.setChecked(false);
				rb_engineer.setChecked(false);
				checkedNurse();
			}
			break;
		case R.id.rb_engineer:
			if (isChecked) {
				identity = 5;
				rb_doctor.setChecked(false);
				rb_else.setChecked(false);
				rb_doctor_student.setChecked(false);
				rb_nurse.setChecked(false);
				checkedEngineer();
			}
			break;
		case R.id.rb_else:
			if (isChecked) {
				identity = 3;
				rb_doctor_student.setChecked(false);
				rb_doctor.setChecked(false);
				rb_nurse.setChecked(false);
				rb_engineer.setChecked(false);
				checkedElse();
			}
			break;
		}

	}
	@Override
	public void onClick(View v) {
		// A row click checks its button, and the button's listener sets identity. If the button
		// was already checked, setChecked does not fire, but identity already holds that code.
		switch (v.getId()) {
		case R.id.ll_doctor_student:
			rb_doctor_student.setChecked(true);
			rb_doctor.setChecked(false);
			rb_else.setChecked(false);
			rb_nurse.setChecked(false);
			rb_engineer.setChecked(false);
			checkedDoctorStudent();
			break;
		case R.id.ll_doctor:
			rb_doctor.setChecked(true);
			rb_doctor_student.setChecked(false);
			rb_else.setChecked(false);
			rb_nurse.setChecked(false);
			rb_engineer.setChecked(false);
			checkedDoctor();
			break;
		case R.id.ll_nurse:
			rb_nurse.setChecked(true);
			rb_doctor.setChecked(false);
			rb_else.setChecked(false);
			rb_doctor_student.setChecked(false);
			rb_engineer.setChecked(false);
			checkedNurse();
			break;
		case R.id.ll_engineer:
			rb_engineer.setChecked(true);
			rb_doctor.setChecked(false);
			rb_else.setChecked(false);
			rb_doctor_student.setChecked(false);
			rb_nurse.setChecked(false);
			checkedEngineer();
			break;
		case R.id.ll_else:
			rb_else.setChecked(true);
			rb_doctor_student.setChecked(false);
			rb_doctor.setChecked(false);
			rb_engineer.setChecked(false);
			rb_nurse.setChecked(false);
			checkedElse();
			break;
		case R.id.btn_save:
			// Passes null as the name argument and sends only the identity code, so identity 4 is
			// sent as "4". On success it toasts the returned string and closes; on failure it only
			// toasts.
			controller.personInfoNameUpdate(null, String.valueOf(identity),
					new TaskListener<String>() {

						@Override
						public void onTaskStart() {

						}

						@Override
						public void onTaskSuccess(String s) {
							UIUtils.toast(s);
							finish();

						}

						@Override
						public void onTaskFaild(int errorCode, String reason) {
							UIUtils.toast(reason);

						}

						@Override
						public void onTaskFinish() {

						}
					});
			break;
		case R.id.btn_finish:
			// Registers with the values handed over from the previous screen plus the chosen
			// identity code, then logs in with the same phone number and password.
			controller.register(phoneNumber, passWord, captchaNumber,
					String.valueOf(identity), new TaskListener<User>() {

						@Override
						public void onTaskStart() {

						}

						@Override
						public void onTaskSuccess(User user) {
							UIUtils.toast("注册成功");
							controller.login(phoneNumber, passWord,
									new TaskListener<User>() {

										@Override
										public void onTaskStart() {

										}

										@Override
										public void onTaskSuccess(User loggedInUser) {
											// The caller gets RegiestTwoActivity.RESULT_SUCCESS
											// only after both registration and login succeed.
											setResult(RegiestTwoActivity.RESULT_SUCCESS);
											finish();
										}

										@Override
										public void onTaskFaild(int errorCode,
												String reason) {
										}

										@Override
										public void onTaskFinish() {

										}
									});

						}

						@Override
						public void onTaskFaild(int errorCode, String errorMsg) {
							// A failed registration shows the error text and keeps this screen
							// open.
							UIUtils.toast(errorMsg);

						}

						@Override
						public void onTaskFinish() {

						}
					});

			break;
		case R.id.tv_agreement:
			// The agreement link is registered in both modes, but its container ll_agreement is
			// hidden in change mode.
			Intent itJumpToAgreent = new Intent(this, UserAgreementActivity.class);
			startActivity(itJumpToAgreent);
			break;
		}

	}

	/**
	 * 切换选择的身份
	 */
	private void checkedEngineer() {
		// Each checked helper colours its own label light_blue and the other four labelBlack, so
		// exactly one label is highlighted after any call.
		tv_engineer
				.setTextColor(getResources().getColor(R.color.light_blue));
		tv_doctor_student.setTextColor(getResources().getColor(R.color.labelBlack));
		tv_doctor.setTextColor(getResources().getColor(R.color.labelBlack));
		tv_else.setTextColor(getResources().getColor(R.color.labelBlack));
		tv_nurse.setTextColor(getResources().getColor(R.color.labelBlack));

	}

	private void checkedNurse() {
		tv_nurse
				.setTextColor(getResources().getColor(R.color.light_blue));
		tv_doctor_student.setTextColor(getResources().getColor(R.color.labelBlack));
		tv_doctor.setTextColor(getResources().getColor(R.color.labelBlack));
		tv_else.setTextColor(getResources().getColor(R.color.labelBlack));
		tv_engineer.setTextColor(getResources().getColor(R.color.labelBlack));

	}

	private void checkedElse() {
		tv_else.setTextColor(getResources().getColor(R.color.light_blue));
		tv_doctor_student.setTextColor(getResources().getColor(R.color.labelBlack));
		tv_doctor.setTextColor(getResources().getColor(R.color.labelBlack));
		tv_nurse.setTextColor(getResources().getColor(R.color.labelBlack));
		tv_engineer.setTextColor(getResources().getColor(R.color.labelBlack));
	}

	private void checkedDoctorStudent() {
		tv_doctor_student
				.setTextColor(getResources().getColor(R.color.light_blue));
		tv_doctor.setTextColor(getResources().getColor(R.color.labelBlack));
		tv_else.setTextColor(getResources().getColor(R.color.labelBlack));
		tv_nurse.setTextColor(getResources().getColor(R.color.labelBlack));
		tv_engineer.setTextColor(getResources().getColor(R.color.labelBlack));
	}

	private void checkedDoctor() {
		tv_doctor
				.setTextColor(getResources().getColor(R.color.light_blue));
		tv_doctor_student.setTextColor(getResources().getColor(R.color.labelBlack));
		tv_else.setTextColor(getResources().getColor(R.color.labelBlack));
		tv_nurse.setTextColor(getResources().getColor(R.color.labelBlack));
		tv_engineer.setTextColor(getResources().getColor(R.color.labelBlack));
	}

	private void initView() {
		ll_doctor = (LinearLayout) findViewById(R.id.ll_doctor);
		ll_doctor_student = (LinearLayout) findViewById(R.id.ll_doctor_student);
		ll_else = (LinearLayout) findViewById(R.id.ll_else);
		ll_agreement = (LinearLayout)findViewById(R.id.ll_agreement);
		ll_nurse = (LinearLayout) findViewById(R.id.ll_nurse);
		ll_engineer = (LinearLayout) findViewById(R.id.ll_engineer);
		rb_doctor = (RadioButton) findViewById(R.id.rb_doctor);
		rb_doctor_student = (RadioButton) findViewById(R.id.rb_doctor_student);
		rb_else = (RadioButton) findViewById(R.id.rb_else);
		rb_nurse = (RadioButton) findViewById(R.id.rb_nurse);
		rb_engineer = (RadioButton) findViewById(R.id.rb_engineer);
		// These listeners are attached before onCreate preselects a button, so that preselection
		// also updates identity.
		rb_doctor.setOnCheckedChangeListener(this);
		rb_doctor_student.setOnCheckedChangeListener(this);
		rb_else.setOnCheckedChangeListener(this);
		rb_nurse.setOnCheckedChangeListener(this);
		rb_engineer.setOnCheckedChangeListener(this);
		bt_save = (Button) findViewById(R.id.btn_save);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		bt_save.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		ll_doctor.setOnClickListener(this);
		ll_doctor_student.setOnClickListener(this);
		ll_else.setOnClickListener(this);
		ll_nurse.setOnClickListener(this);
		ll_engineer.setOnClickListener(this);
		//用户协议
		tv_agreement = (TextView)findViewById(R.id.tv_agreement);
		tv_agreement.setOnClickListener(this);
		tv_doctor_student = (TextView)findViewById(R.id.tv_doctor_student);
		tv_doctor = (TextView)findViewById(R.id.tv_doctor);
		tv_else = (TextView)findViewById(R.id.tv_else);
		tv_nurse = (TextView)findViewById(R.id.tv_nurse);
		tv_engineer = (TextView)findViewById(R.id.tv_engineer);
	}
}
