/*
 * Changes the password after checking locally that both new entries match and are 6 to 16
 * characters long. It then calls AccountController.modifyPassword and closes on success; on
 * failure it shows the controller's message.
 */
package com.sysavex.doctor.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.UIUtils;

public class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText etOldPassWord;
	private EditText etNewPassWord;
	private EditText etNewPassWordAgain;
	private Button btFinish;

	private AccountController controller = AccountController.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		setTitle(R.string.title_modify_password);

		etOldPassWord = (EditText) findViewById(R.id.et_old_password);
		etNewPassWord = (EditText) findViewById(R.id.et_new_password);
		etNewPassWordAgain = (EditText) findViewById(R.id.et_new_password_again);
		btFinish = (Button) findViewById(R.id.btn_finish);
		btFinish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String oldPassWord = etOldPassWord.getText().toString();
		final String newPassWord = etNewPassWord.getText().toString();
		final String newPassWordAgain = etNewPassWordAgain.getText().toString();
		// The match check comes before the length check, so mismatched entries always get the
		// mismatch toast whatever their length. Matching "abc" entries reach the length toast
		// instead. The old password is passed as typed, with no local check.
		if (newPassWord.equals(newPassWordAgain)) {
			if (newPassWord.length() >= 6 && newPassWord.length() <= 16) {
				controller.modifyPassword(oldPassWord, newPassWord,
						new TaskListener<String>() {

							@Override
							public void onTaskStart() {

							}

							@Override
							public void onTaskSuccess(String s) {
								UIUtils.toast("修改成功");
								// The qualified this points at the activity, not the anonymous
								// listener.
								ModifyPasswordActivity.this.finish();

							}

							@Override
							public void onTaskFaild(int errorCode,
									String errorMsg) {
								// The screen stays open with the fields filled, so the user can
								// correct them and tap finish again.
								UIUtils.toast(errorMsg);
							}

							@Override
							public void onTaskFinish() {

							}
						});
			} else if ((newPassWord.length() > 16 || newPassWord.length() < 6)) {
				UIUtils.toast("密码长度为6-16位，请重新输入");
			}

		} else {
			UIUtils.toast("您两次输入的密码不一致哦~");
		}
	}
}
