/*
 * A modal dialog with a message and two buttons. The constructor applies R.style.dialog, inflates
 * dialog_custom and looks up its views, so setMessage and the button setters can be called right
 * after construction. Each button setter makes its button visible, sets its label and installs a
 * click handler that runs the caller's callback, if one was given, and then dismisses the dialog.
 */
package com.sysavex.doctor.ui.discover;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysavex.doctor.R;

/**
 * 自定义弹出框
 *
 */
public class CustomDialog extends Dialog {

	private Context context;

	private TextView tv_msg;
	private Button bt_makeSure, bt_cancel;

	public CustomDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
		setContentView(R.layout.dialog_custom);
		bt_makeSure = (Button) findViewById(R.id.btn_makeSure);
		bt_cancel = (Button) findViewById(R.id.btn_cancel);
		tv_msg = (TextView) findViewById(R.id.tv_message);

	}

	public void setMessage(String msg){
		tv_msg.setText(msg);
	}
	
	/**
	 * 设置 MakeSureTextColor 文字颜色
	 */
	public void setMakeSureTextColor(int color){
		bt_makeSure.setTextColor(color);
	}
	
	/**
	 * 设置 MakeSureButton 按钮
	 */
	public void setMakeSureButton(String msg, final OnClickListener listener) {
		bt_makeSure.setVisibility(View.VISIBLE);
		bt_makeSure.setText(msg);
		bt_makeSure.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed, and the click then only dismisses. Otherwise the
				// callback runs first and dismiss follows, so the callback executes while the
				// dialog is still showing.
				if (listener == null) {
					dismiss();
				} else {
					listener.onClickListener();
					dismiss();
				}
			}
		});
	}
	

	/**
	 * 设置 cancelButton 按钮
	 */
	public void setCancelButton(String msg, final OnClickListener listener) {
		bt_cancel.setVisibility(View.VISIBLE);
		bt_cancel.setText(msg);
		bt_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					dismiss();
				} else {
					listener.onClickListener();
					dismiss();
				}
			}
		});
	}


	/**
	 * 监听
	 * 
	 */
	public interface OnClickListener {
		/**
		 * Either button calls this just before the dialog dismisses itself. It takes no arguments,
		 * so a single instance shared by both buttons cannot tell which one was pressed.
		 */
		public void onClickListener();
	}

}
