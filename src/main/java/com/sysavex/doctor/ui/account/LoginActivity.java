/*
 * Signs a user in by phone and password through AccountController and reports success to the
 * caller as RESULT_LOGIN_SUCESS. It also starts registration and password reset for a result: a
 * successful registration counts as a login, and a reset prefills the phone number. Every exit,
 * whether back, title back or success, goes through closeAcitivity. That method opens MainActivity
 * first when the screen was started with "from" set to "guider".
 */
package com.sysavex.doctor.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.MainActivity;
import com.sysavex.doctor.utils.UIUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText etPhone;
	private EditText etPassWord;
	private Button btLogin;
	private Button btForgetPassWord;
	private Button btRegiestAccounts;
	AccountController controller = AccountController.getInstance();
	/**
	 * Only RESULT_LOGIN_SUCESS is set here. A cancel finishes without setting a result, so the
	 * caller gets Android's default canceled code.
	 */
	public static final int REQUEST_LOGIN = 0x01;
	public static final int RESULT_LOGIN_SUCESS = 0x02;
	public static final int RESULT_LOGIN_FAIL = 0x03;
	public static final int RESULT_LOGIN_CANCEL = 0x04;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle(R.string.title_login);
		etPhone = (EditText) findViewById(R.id.ed_phone);
		etPassWord = (EditText) findViewById(R.id.ed_password);
		btLogin = (Button) findViewById(R.id.btn_login);
		btForgetPassWord = (Button) findViewById(R.id.btn_forget_password);
		btRegiestAccounts = (Button) findViewById(R.id.btn_regiest_accounts);
		btLogin.setOnClickListener(this);
		btRegiestAccounts.setOnClickListener(this);
		btForgetPassWord.setOnClickListener(this);
	}

	/**
	 * Called from onTaskFinish, so the keyboard is hidden once the login request ends, whether it
	 * succeeded or failed.
	 */
	private void hideSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read on every click, though only the login branch uses them.
		final String phoneNumber = etPhone.getText().toString();
		final String passWordNumber = etPassWord.getText().toString();

		switch (v.getId()) {
		case R.id.btn_login:
			// Only the password length is checked here, 6 to 16 characters inclusive. A
			// 5-character password shows the toast and sends no request. The phone number goes to
			// the controller unchecked.
			if (passWordNumber.length() >= 6 && passWordNumber.length() <= 16) {
				controller.login(phoneNumber, passWordNumber, new TaskListener<User>() {
					@Override
					public void onTaskStart() {
					}

					@Override
					public void onTaskSuccess(User user) {
						UIUtils.toast("登录成功!");
						// loginSucess sets the success result before closing, so the caller sees
						// it even when closeAcitivity opens MainActivity.
						loginSucess();
					}

					@Override
					public void onTaskFaild(int errorCode, String reason) {
						UIUtils.toast(reason);
					}

					@Override
					public void onTaskFinish() {
						hideSoftInput();
					}
				});
			} else {
				UIUtils.toast("密码长度6-16位,请重新输入");
			}
			break;
		case R.id.btn_forget_password:
			Intent itForgetPassword = new Intent(this, ResetPassWordActivity.class);
			startActivityForResult(itForgetPassword, ResetPassWordActivity.REQUEST_RESET);
			break;
		case R.id.btn_regiest_accounts:
			// This screen stays open to receive the registration's result.
			Intent itJumpRegiest = new Intent(this, RegisterActivity.class);
			startActivityForResult(itJumpRegiest, RegisterActivity.REQUEST_REGISTER);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		cancelLogin();
	}

	@Override
	public void onTitleBackPressed() {
		cancelLogin();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful registration counts as a completed login.
		if (requestCode == RegisterActivity.REQUEST_REGISTER && resultCode == RegisterActivity.RESULT_REGISTER_SUCESS) {

			loginSucess();
		}
		// A successful password reset returns the phone number, which is prefilled for
		// the next login.
		if (requestCode == ResetPassWordActivity.REQUEST_RESET && resultCode == ResetPassWordActivity.RESULT_SUCCESS) {
			String phoneNumber = data.getStringExtra("PHONENUMBER");
			etPhone.setText(phoneNumber);
		}
	}

	private void cancelLogin() {
		closeAcitivity();
	}

	private void loginSucess() {
		setResult(RESULT_LOGIN_SUCESS);
		closeAcitivity();
	}

	/**
	 * A missing or empty "from" just finishes. "guider" starts MainActivity and then finishes. Any
	 * other value just finishes.
	 */
	private void closeAcitivity() {
		String from = getIntent().getStringExtra("from");
		if (TextUtils.isEmpty(from)) {
			finish();
		} else {
			if (from.equals("guider")) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
		}
	}

}
