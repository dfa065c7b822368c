/*
 * Second registration step: collects a password and passes it, with the phone and captcha from
 * RegisterActivity, to ChangeIdentityActivity in REGIEST_INDENTITY mode under request 41. When
 * that screen returns RESULT_SUCCESS, this one returns RegisterActivity.RESULT_REGISTER_SUCESS to
 * its caller and finishes.
 */
package com.sysavex.doctor.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.UIUtils;

/**
 * 注册
 * 
 */
public class RegiestTwoActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPassWord;
	private Button btRegiest;

	private String phoneNumber;
	private String captchaNumber;

	AccountController controller = AccountController.getInstance();
	/**
	 * The result code expected from the identity step when registration completes.
	 */
	public static final int RESULT_SUCCESS = 42;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regiestertwo);

		this.setTitle(R.string.title_regiestTwo);

		btRegiest = (Button) this.findViewById(R.id.btn_register);
		etPassWord = (EditText) this.findViewById(R.id.ed_register_password);

		btRegiest.setOnClickListener(this);

		Intent it = getIntent();
		// Extras put by RegisterActivity after the captcha was verified. They are only forwarded,
		// never checked here.
		phoneNumber = it.getStringExtra("phoneNumber");
		captchaNumber = it.getStringExtra("captchaNumber");

	}

	private void hideSoftInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void onClick(View v) {
		final String passWord = etPassWord.getText().toString();
		switch (v.getId()) {
		case R.id.btn_register:
			// Both bounds are inclusive. A 5-character password shows the toast, while 6 or 16
			// characters go on to the identity step.
			if (passWord.length() >= 6 && passWord.length() <= 16) {
				Intent itJumpChooseIdentity = new Intent(this,
						ChangeIdentityActivity.class);
				itJumpChooseIdentity.putExtra("TYPE", ChangeIdentityActivity.REGIEST_INDENTITY);
				itJumpChooseIdentity.putExtra("phoneNumber", phoneNumber);
				itJumpChooseIdentity.putExtra("captchaNumber", captchaNumber);
				itJumpChooseIdentity.putExtra("passWord", passWord);
				// 41 is the request code that onActivityResult matches.
				startActivityForResult(itJumpChooseIdentity, 41);
			} else {
				UIUtils.toast("密码长度6-16位，请重新输入");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 41) {
			// Any other result keeps this screen open so the user can try again.
			if (resultCode == RESULT_SUCCESS) {
				setResult(RegisterActivity.RESULT_REGISTER_SUCESS);
				finish();
			}
		}
	}
}
