/*
 * Edits the user's nickname. The userName extra prefills the field and tv_del clears it. tv_save
 * sends the new name through personInfoNameUpdate with a null identity, then on success sets
 * RESULT_CHANGE_NAME_SUCCESS and closes.
 */
package com.sysavex.doctor.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.UIUtils;

public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvSave;
	private EditText etName;
	private AccountController controller = AccountController.getInstance();
	private String name;
	private TextView tvDel;
	public static final int RESULT_CHANGE_NAME_SUCCESS = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
		tvSave = (TextView) findViewById(R.id.tv_save);
		etName = (EditText) findViewById(R.id.et_name);
		tvDel = (TextView) findViewById(R.id.tv_del);
		tvDel.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		// A missing extra leaves the field empty; this field value is used only for the prefill.
		name = getIntent().getStringExtra("userName");
		setTitle("我的昵称");
		if (name != null) {
			etName.setText(name);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_del:
			etName.setText("");
			break;
		case R.id.tv_save:
			// The name is read fresh from the input, hiding the field of the same name; an empty
			// entry stops here with a toast and sends nothing.
			String name = etName.getText().toString();
			if (TextUtils.isEmpty(name)) {
				UIUtils.toast("请输入用户名!");
				return;
			}
			controller.personInfoNameUpdate(name, null,
					new TaskListener<String>() {

						@Override
						public void onTaskStart() {

						}

						@Override
						public void onTaskSuccess(String s) {
							UIUtils.toast(s);
							// The result is set only on success; a failure keeps the screen open
							// and sets no result code.
							setResult(RESULT_CHANGE_NAME_SUCCESS);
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
		}

	}

}
