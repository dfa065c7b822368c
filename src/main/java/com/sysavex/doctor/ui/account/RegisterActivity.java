/*
 * First registration step: phone number and SMS captcha. The get-code button is enabled while the
 * phone field holds 11 characters and stays disabled during a 60-second countdown after a code is
 * sent. Next verifies the captcha through CompareCaptcha and then opens RegiestTwoActivity for a
 * result, while the login link opens LoginActivity for a result. A success from either finishes
 * this screen with RESULT_REGISTER_SUCESS, and back finishes it with RESULT_REGISTER_CANCEL.
 * closeAcitivity also opens MainActivity when the screen was started with "from" set to "guider".
 */
package com.sysavex.doctor.ui.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.MainActivity;
import com.sysavex.doctor.utils.UIUtils;

/**
 * 注册
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPhone;
	private EditText etCode;
	private TextView btGetCode;
	private Button btNext;
	private TimeCount timeCount;

	private TextView bt_jumpLogin;

	AccountController controller = AccountController.getInstance();

	/**
	 * RESULT_REGISTER_SUCESS (22) is also what RegiestTwoActivity returns here, and what this
	 * screen returns to its own caller.
	 */
	public static final int REQUEST_LOGIN = 11, REQUEST_REGISTER = 21,
			RESULT_REGISTER_FAIL = 3, RESULT_REGISTER_SUCESS = 22,
			RESULT_REGISTER_CANCEL = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		etPhone = (EditText) this.findViewById(R.id.ed_phone);

		etPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the character count is checked: any 11 characters enable the button.
				if (etPhone.length() == 11) {
					enabledTrue();
				} else {
					enabledFalse();
				}
			}
		});

		etCode = (EditText) this.findViewById(R.id.ed_code);

		btGetCode = (TextView) this.findViewById(R.id.btn_code);
		btNext = (Button) this.findViewById(R.id.btn_next);

		btGetCode.setOnClickListener(this);
		btNext.setOnClickListener(this);

		this.setTitle(R.string.title_regiest);

		bt_jumpLogin = (TextView) this.findViewById(R.id.bt_jumpLogin);
		bt_jumpLogin.setOnClickListener(this);

		// Total 60000 ms with a tick every 1000 ms. Nothing runs until start() is called after a
		// code is sent.
		timeCount = new TimeCount(60 * 1000, 1000);// 构造CountDownTimer对象

	}

	@Override
	public void onClick(View v) {
		final String phoneNumber = etPhone.getText().toString();
		final String captchaNumber = etCode.getText().toString();
		switch (v.getId()) {

		// 用户请求验证码
		case R.id.btn_code:
			controller.getCaptcha(phoneNumber,
					AccountController.CaptchaType.Register,
					new TaskListener<String>() {
						@Override
						public void onTaskStart() {
						}

						@Override
						public void onTaskSuccess(String s) {
							// The countdown starts only after a successful send, so after a
							// failure the button stays usable.
							timeCount.start();
						}

						@Override
						public void onTaskFaild(int errorCode, String errorMsg) {
							UIUtils.toast(errorMsg);
						}

						@Override
						public void onTaskFinish() {
						}
					});

			break;

		// 用户填写完毕信息，点击下一步
		case R.id.btn_next:
			// Phone and code are read at click time and captured as finals for the callback that
			// builds the step-two intent.
			controller.CompareCaptcha(phoneNumber, captchaNumber,
					AccountController.CaptchaType.Register,
					new TaskListener<String>() {
						@Override
						public void onTaskStart() {
						}

						@Override
						public void onTaskSuccess(String s) {
							Intent itJumpRegiestTwo = new Intent(
									RegisterActivity.this,
									RegiestTwoActivity.class);
							itJumpRegiestTwo
									.putExtra("phoneNumber", phoneNumber);
							itJumpRegiestTwo.putExtra("captchaNumber",
									captchaNumber);
							// This screen stays open to receive step two's result.
							startActivityForResult(itJumpRegiestTwo,
									REQUEST_REGISTER);
						}

						@Override
						public void onTaskFaild(int errorCode, String errorMsg) {
							UIUtils.toast(errorMsg);
						}

						@Override
						public void onTaskFinish() {
						}
					});
			break;

		// 跳转到登陆页面
		case R.id.bt_jumpLogin:
			// This screen stays open to receive the login's result.
			Intent itJumpLogin = new Intent(this, LoginActivity.class);
			startActivityForResult(itJumpLogin, REQUEST_LOGIN);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result from step two keeps this screen open.
		if (requestCode == REQUEST_REGISTER) {
			if (resultCode == RESULT_REGISTER_SUCESS) {
				loginSucess();
			}
		} else if (requestCode == REQUEST_LOGIN) {
			// LoginActivity returns RESULT_LOGIN_SUCESS on success. This screen then reports
			// registration success to its own caller.
			if (resultCode == LoginActivity.RESULT_LOGIN_SUCESS) {
				setResult(RESULT_REGISTER_SUCESS);
				finish();
			}
		}
	}

	// 计时器
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The seconds left go between spaces, for example 59500 ms shows "59". Each tick
			// disables the button again, undoing any enabling by afterTextChanged while the timer
			// runs.
			btGetCode.setText("         " + millisUntilFinished / 1000
					+ "         ");
			enabledFalse();
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btGetCode.setText("获取验证码");
			// Restores the label and enables the button without re-checking the phone length.
			enabledTrue();
		}
	}

	@Override
	public void onTitleBackPressed() {
		cancelRegister();// 返回
	}

	@Override
	public void onBackPressed() {
		cancelRegister();// 返回
	}

	private void cancelRegister() {
		setResult(RESULT_REGISTER_CANCEL);
		closeAcitivity();
	}

	private void registerSucess() {
		setResult(RESULT_REGISTER_SUCESS);
		closeAcitivity();
	}

	private void closeAcitivity() {
		// The caller gets the result set before: RESULT_REGISTER_SUCESS, or RESULT_REGISTER_CANCEL
		// on cancel. "guider" also opens MainActivity.
		String from = this.getIntent().getStringExtra("from");
		// A missing or empty "from", or any value other than "guider", just finishes.
		if (TextUtils.isEmpty(from)) {
			finish();
		} else if (from.equals("guider")) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	private void loginSucess() {
		setResult(RESULT_REGISTER_SUCESS);
		closeAcitivity();
	}

	/**
	 * The enabled look (#67c2c6), used by the phone watcher and at the end of the countdown.
	 */
	public void enabledTrue() {
		btGetCode.setTextColor(Color.parseColor("#67c2c6"));
		btGetCode.setEnabled(true);
	}

	/**
	 * The disabled look (#666666), applied on every countdown tick and when the phone length is
	 * not 11.
	 */
	public void enabledFalse() {
		btGetCode.setEnabled(false);
		btGetCode.setTextColor(Color.parseColor("#666666"));
	}
}
