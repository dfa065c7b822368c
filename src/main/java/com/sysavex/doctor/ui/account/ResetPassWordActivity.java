/*
 * Runs the first step of a password reset: the user enters a phone number, asks for a verification
 * code, then submits the code to be checked before going on to the second step. The text watcher
 * enables the code button only when the phone field holds 11 characters. The TimeCount timer keeps
 * that button disabled for 60 seconds after a code is sent, then restores it. A successful check
 * opens ResetPassWordTwoActivity with the phone number and code. When that screen reports success,
 * this one returns RESULT_SUCCESS with the phone number to its caller and closes.
 */
package com.sysavex.doctor.ui.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.UIUtils;

/**
 * 重设密码界面
 *
 */
public class ResetPassWordActivity extends BaseActivity implements View.OnClickListener {

	private EditText etPhone;
	private EditText etCode;
	private TextView btGetCode;
	/**
	 * Re-read from the phone field on every click, so it holds the number from the last button
	 * press; onActivityResult sends this value back to the caller.
	 */
	private String phoneNumber;
	//跳转到重设密码第二个界面REQUEST_RESET_PASSWORD所要用到的requestCode
	public static final int REQUEST_RESET_PASSWORD = 33;
	//重设成功后返回给上一个界面的resultCode
	public static final int RESULT_SUCCESS = 32;
	public static final int REQUEST_RESET = 31;
	private Button btNext;
	/**
	 * Created once in onCreate; start() is called only after the server accepts a code request.
	 */
	private TimeCount timeCount;
	AccountController controller = AccountController.getInstance();
	/**
	 * 创建Activity时所调用的回调函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		etPhone = (EditText) findViewById(R.id.ed_phone);
		etPhone.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Length counts characters of any kind: 11 enables the button, 10 or 12 disables
				// it. While the countdown runs, each onTick disables it again, so typing can
				// re-enable it for at most one tick.
				if (etPhone.length() == 11) {
					enabledTrue();
				}else {
					enabledFalse();
				}
			}
			
		});
		etCode = (EditText) findViewById(R.id.ed_code);
		btGetCode = (TextView) findViewById(R.id.btn_code);
		btNext = (Button) findViewById(R.id.btn_next);
		btGetCode.setOnClickListener(this);
		btNext.setOnClickListener(this);
		setTitle("重设密码");
		// 60000 ms in 1000 ms steps gives about sixty onTick calls before onFinish.
		timeCount = new TimeCount(60000, 1000);
	}

	
	/**
	 * 对按钮进行监听的方法
	 */
	@Override
	public void onClick(View v) {
		//获取用户名和验证码
		phoneNumber = etPhone.getText().toString();
		// Read on every click but used only by the btn_next branch; it is final so the listener
		// below can capture it.
		final String captchaNumber = etCode.getText().toString();
		//判断按下的是哪个按钮，从而实现不同的操作
		switch (v.getId()) {
		//如果按下的是btn_code
		case R.id.btn_code:
		// The button stays clickable while this request is pending. The countdown starts only on
		// success; a failure just toasts the server's reason.
		controller.getCaptcha(phoneNumber, AccountController.CaptchaType.Modify,new TaskListener<String>() {
			@Override
			public void onTaskStart() {
				
			}
			@Override
			public void onTaskSuccess(String result) {
				timeCount.start();
			}
			@Override
			public void onTaskFaild(int faildCode, String reason) {
				UIUtils.toast(reason);
			}
			@Override
			public void onTaskFinish() {
				
			}
		});
		break;
			//如果按下的是btn_next
		case R.id.btn_next:
			//调用controller里的方法，对用户名和验证码进行比较 
			controller.CompareCaptcha(phoneNumber, captchaNumber, AccountController.CaptchaType.Modify, new TaskListener<String>() {
				//任务开始时所要用到的方法
				@Override
				public void onTaskStart() {
				
				}
				//任务执行成功时所要执行的操作
				@Override
				public void onTaskSuccess(String result) {
					Intent itModifyPassWordTwo = new Intent(ResetPassWordActivity.this,
							ResetPassWordTwoActivity.class);
					// These extra keys must match the names ResetPassWordTwoActivity reads with
					// getStringExtra.
					itModifyPassWordTwo.putExtra("phoneNumber", phoneNumber);
					itModifyPassWordTwo.putExtra("captchaNumber", captchaNumber);
					startActivityForResult(itModifyPassWordTwo, REQUEST_RESET_PASSWORD);
				}
				//任务执行失败时所要执行的操作
				@Override
				public void onTaskFaild(int errorCode, String errorMsg) {
					UIUtils.toast(errorMsg);
				}
				//任务结束的操作
				@Override
				public void onTaskFinish() {
				}
			});
			
			break;
		}
	}
	
	/**
	 * 跳转后，返回调用的方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the second screen's own RESULT_SUCCESS (35) counts here. This screen then reports
		// its own RESULT_SUCCESS (32), with the number under the key "PHONENUMBER".
		if(requestCode == REQUEST_RESET_PASSWORD&& resultCode ==ResetPassWordTwoActivity.RESULT_SUCCESS) {
			Intent intent = new Intent();
			intent.putExtra("PHONENUMBER", phoneNumber);
			LogUtils.debug(phoneNumber);
			setResult(RESULT_SUCCESS,intent);
			finish();
		}	
	}

	/**
	 * A non-static inner class, so the timer callbacks can reach btGetCode and the enable helpers
	 * of this activity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// Shows the remaining whole seconds; for example, 45300 ms left displays 45.
			btGetCode.setText("         " + millisUntilFinished / 1000 + "         ");
			enabledFalse();

		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btGetCode.setText("获取验证码");
			// Re-enables the button whatever the current length of the phone field.
			enabledTrue();
		}
	}


	/**
	 * This helper and enabledFalse each change both the color and the clickable state together;
	 * the text watcher and the timer both call them.
	 */
	public void enabledTrue() {
		btGetCode.setTextColor(Color.parseColor("#67c2c6"));
		btGetCode.setEnabled(true);
	}

	public void enabledFalse() {
		btGetCode.setEnabled(false);
		btGetCode.setTextColor(Color.parseColor("#666666"));

	}

}
