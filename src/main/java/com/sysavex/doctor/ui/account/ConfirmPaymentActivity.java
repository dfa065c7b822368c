/*
 * Shows the amount from the "RMB" intent extra and lets the user pick one of two payment methods.
 * The row clicks and the checkbox listener keep the two boxes from both being ticked. The pay
 * button checks the WeChat app when that box is ticked and prompts for a choice when neither is
 * ticked. payAli calls the AliPay payer on a worker thread and posts the returned string to
 * mHandler, which sets a result code and closes the screen.
 */
package com.sysavex.doctor.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.model.KeyLibs;
import com.sysavex.doctor.model.OrderInfo;
import com.sysavex.doctor.model.PayType;
import com.sysavex.doctor.model.ali.PayResult;
import com.sysavex.doctor.pays.IPayable;
import com.sysavex.doctor.pays.PaysFactory;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.UIUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ConfirmPaymentActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Tag that payAli puts in msg.what and mHandler matches; the handler ignores any other value.
	 */
	private static final int PAY_FLAG = 1;
	/**
	 * Holds the most recently created instance, assigned in onCreate.
	 */
	public static ConfirmPaymentActivity confirmPaymentActivity;
	private LinearLayout ll_wechat_pay;
	private LinearLayout ll_zhifubao_pay;
	private CheckBox cb_wechat_pay;
	private CheckBox cb_zhifubao_pay;
	private Button btn_pay;
	private TextView tv_recharge_amount;

	private AccountController accountController = AccountController
			.getInstance();
	/**
	 * Created on first use inside payAli's worker thread and reused by later payments.
	 */
	private IPayable payManager;

	private String recharge_amount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_payment);
		setTitle(R.string.title_confirm_payment);

		confirmPaymentActivity = this;

		ll_wechat_pay = (LinearLayout) findViewById(R.id.ll_wechat_pay);
		ll_zhifubao_pay = (LinearLayout) findViewById(R.id.ll_zhifubao_pay);
		cb_wechat_pay = (CheckBox) findViewById(R.id.cb_wechat_pay);
		cb_zhifubao_pay = (CheckBox) findViewById(R.id.cb_zhifubao_pay);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		tv_recharge_amount = (TextView) findViewById(R.id.tv_recharge_amount);

		String money = getIntent().getStringExtra("RMB");
		// With an "RMB" extra of "50" this reads "50元(50康豆)"; a missing extra puts the text "null"
		// in both places.
		recharge_amount = money + "元(" + money + "康豆)";
		tv_recharge_amount.setText(recharge_amount);
		btn_pay.setOnClickListener(this);
		ll_wechat_pay.setOnClickListener(this);
		ll_zhifubao_pay.setOnClickListener(this);
		cb_wechat_pay.setOnCheckedChangeListener(this);
		cb_zhifubao_pay.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A row tap ticks its own box and clears the other, so the row works as a radio button.
		case R.id.ll_wechat_pay:
			cb_wechat_pay.setChecked(true);
			cb_zhifubao_pay.setChecked(false);
			break;
		case R.id.ll_zhifubao_pay:
			cb_zhifubao_pay.setChecked(true);
			cb_wechat_pay.setChecked(false);
			break;
		case R.id.btn_pay:
			// When the WeChat check fails, the toast is shown and the break leaves the switch
			// early.
			if (cb_wechat_pay.isChecked()) {
				boolean isPaySupported = isWXAppInstalledAndSupported();
				if (!isPaySupported) {
					UIUtils.toast("请安装微信客户端或者升级到较高的版本...");
					break;
				}
			} else if (cb_zhifubao_pay.isChecked()) {
			} else {
				UIUtils.toast("请选择一种支付方式");
			}
			break;
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, the
	 * main thread, so setResult and finish run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAY_FLAG: {

				PayResult payResult = new PayResult((String) msg.obj);

				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// Maps the payer's status to this screen's result code: "9000" gives 11, "8000"
				// gives 14, and anything else, including null, gives 13; every branch then
				// finishes.
				if (TextUtils.equals(resultStatus, "9000")) {
					setResult(11);
					finish();

				} else if (TextUtils.equals(resultStatus, "8000")) {
					setResult(14);
					finish();
				} else {
					setResult(13);
					finish();
				}

			}
				break;
			default:
				break;
			}
		};
	};

	public void payAli(final OrderInfo orderInfo) {


		// Pay runs on a new thread, and its string goes to mHandler instead of touching views from
		// this thread.
		Thread payThread = new Thread(new Runnable() {
			public void run() {
				if (payManager == null) {
					payManager = PaysFactory.GetInstance(PayType.AliPay);
				}

				String result = payManager.Pay(
						ConfirmPaymentActivity.this, orderInfo, null);

				Message msg = new Message();
				msg.what = PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		});
		payThread.start();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_wechat_pay:
			if (isChecked) {
				cb_zhifubao_pay.setChecked(false);
			}
			break;
		case R.id.cb_zhifubao_pay:
			if (isChecked) {
				cb_wechat_pay.setChecked(false);
			}
			break;
		}
	}

	/**
	 * Registers the app id from KeyLibs, then needs three things: the app is installed, it reports
	 * API support, and its support API value is at least 0x22000001.
	 */
	private boolean isWXAppInstalledAndSupported() {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(KeyLibs.weixin_appId);
		boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
				&& msgApi.isWXAppSupportAPI();
		boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 0x22000001;

		return sIsWXAppInstalledAndSupported && isPaySupported;
	}
}
