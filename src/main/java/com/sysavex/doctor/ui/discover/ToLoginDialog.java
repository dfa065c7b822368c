/*
 * Dialog that offers to send the user to the login screen, built from dialog_tologin with the
 * dialog style. Cancel only dismisses. Confirm starts LoginActivity from the constructor's context
 * and then dismisses.
 */
package com.sysavex.doctor.ui.discover;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.ui.account.LoginActivity;

/**
 * 对话框
 * 
 */
public class ToLoginDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private TextView  tv_cancel,tv_makesure;
	
	public ToLoginDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
		setContentView(R.layout.dialog_tologin);
		tv_cancel = (TextView)findViewById(R.id.tv_cancel);
		tv_makesure = (TextView)findViewById(R.id.tv_makesure);
		tv_cancel.setOnClickListener(this);
		tv_makesure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two text views registered in the constructor reach this switch, so any other id
		// falls through without action.
		switch (v.getId()) {
		case R.id.tv_cancel:
			this.dismiss();
			break;
		case R.id.tv_makesure:
			Intent it=new Intent(context, LoginActivity.class);
			context.startActivity(it);
			this.dismiss();
			break;
		}
	}
}
