/*
 * Runs the second step of the password reset. It takes the phone number and code from the
 * launching intent and collects a new password. It checks the password length locally, then sends
 * all three values to AccountController.resetPassword. On success it toasts the server's message,
 * sets RESULT_SUCCESS and finishes; the first step watches for that result in onActivityResult.
 */
package com.sysavex.doctor.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.UIUtils;

/**
 * 重置密码的第二个界面
 *
 */
public class ResetPassWordTwoActivity extends BaseActivity implements View.OnClickListener{

	private EditText etPassWord;
	private String phoneNumber;
	private Button btReset;
	private TextView tvUserAgreement;
	/**
	 * Both this and phoneNumber come from the launching intent's extras; each is null if the extra
	 * was not supplied.
	 */
	private String captchaNumber;
	//重置成功后，从重置密码第二个界面返回到重置密码第一个界面的resultCode
	public static final int RESULT_SUCCESS = 35;
	//获取一个对象
	AccountController controller = AccountController.getInstance();
	//创建Activity的回调方法。
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_passwordtwo);
		setTitle(R.string.title_regiestTwo);
		btReset = (Button)findViewById(R.id.btn_reset);
		etPassWord =(EditText)findViewById(R.id.ed_reset_password);
		btReset.setOnClickListener(this);
		//获取上一个传来的信息
		Intent it = getIntent();
		phoneNumber= it.getStringExtra("phoneNumber");
		captchaNumber = it.getStringExtra("captchaNumber");
	}

	@Override
	public void onClick(View v) {
		//获取密码
		final String newPassWord = etPassWord.getText().toString();
		switch (v.getId()) {
		case R.id.btn_reset:
			//判断密码的长度
			if (newPassWord.length() < 6 || newPassWord.length() > 16) {
				UIUtils.toast("密码长度6-16位，请重新输入");
				break;
			}
			//调用controller里的resetPassword方法。
			controller.resetPassword(phoneNumber, newPassWord, captchaNumber, new TaskListener<String>() {
				@Override
				public void onTaskStart() {
					
				}
				@Override
				public void onTaskSuccess(String result) {
					UIUtils.toast(result);
					// No data intent is attached; the first screen uses the phone number it kept
					// itself.
					setResult(RESULT_SUCCESS);
					finish();
				}
				@Override
				public void onTaskFaild(int errorCode, String errorMsg) {
					// On failure the screen stays open, so the user can edit the password and try
					// again.
					UIUtils.toast(errorMsg);
				}
				@Override
				public void onTaskFinish() {
					
				}
			});
			break;
		}
	}
}
