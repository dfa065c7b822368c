/*
 * Collects a contact and feedback text and submits them through AccountController, closing the
 * screen on success. The send control in the title bar stays disabled and grey until the feedback
 * box has text. For a logged-in user, the contact field starts with the account phone and the
 * token is sent along.
 */
package com.sysavex.doctor.ui.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.UIUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText ed_contact_way;
	private EditText ed_feedback;
	private TextView tv_send;
	private AccountController accountController = AccountController.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		setTitle(R.string.title_feed_back);

		ed_contact_way = (EditText) findViewById(R.id.ed_contact_way);
		ed_feedback = (EditText) findViewById(R.id.ed_feedback);

		// The send control reuses the item_save layout, so its id is R.id.tv_save, which onClick
		// switches on.
		View rightView = getLayoutInflater().inflate(R.layout.item_save, null);
		tv_send = (TextView) rightView.findViewById(R.id.tv_save);
		tv_send.setOnClickListener(this);
		tv_send.setText("发送");
		// It starts disabled because the feedback box is empty when the screen opens.
		tv_send.setEnabled(false);
		tv_send.setTextColor(Color.parseColor("#999999"));
		ed_feedback.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only length is checked, so whitespace-only text also enables sending.
				if (s.length() > 0) {
					tv_send.setEnabled(true);
					tv_send.setTextColor(Color.parseColor("#666666"));
				} else {
					tv_send.setEnabled(false);
					tv_send.setTextColor(Color.parseColor("#999999"));
				}
			}
		});
		addTitleRightView(rightView);
		if (accountController.isLogin()) {
			ed_contact_way.setText(accountController.getCurrentLoginUser().phone);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			// Stays empty for guests, so their feedback is submitted without a token.
			String artk = "";
			if(accountController.isLogin()){
				 artk = accountController.getCurrentLoginUser().token;
			}
			
			String phone = ed_contact_way.getText().toString();
			String content = ed_feedback.getText().toString();
			accountController.submitFeedback(artk, phone, content,
					new TaskListener<String>() {
						@Override
						public void onTaskStart() {

						}

						@Override
						public void onTaskSuccess(String s) {
							// The returned message is shown, then the screen closes. On failure
							// the screen stays open with the typed text kept.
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
		}
	}

}
