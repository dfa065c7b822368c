/*
 * Confirms an order for the Train passed as the "TRAIN" extra and pays for it with WeChat or
 * Alipay, chosen by two radio buttons kept mutually exclusive. For WeChat, it checks the installed
 * client, gets pay data from AccountController.weixinPay and hands it to the WeChat payer; the
 * outcome is not reported from this class. For Alipay, it gets a trade number from
 * AccountController.aliPay and builds an OrderInfo. It then runs the payment on a worker thread
 * and posts the returned string to mHandler, which maps the status to a result code and finishes.
 * The static codes are shared with CultivateDetailActivity.
 */
package com.sysavex.doctor.ui.discover.cultivate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.KeyLibs;
import com.sysavex.doctor.model.OrderInfo;
import com.sysavex.doctor.model.PayType;
import com.sysavex.doctor.model.Train;
import com.sysavex.doctor.model.ali.PayResult;
import com.sysavex.doctor.net.API;
import com.sysavex.doctor.pays.IPayable;
import com.sysavex.doctor.pays.PaysFactory;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.UIUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 线下培训的支付页面
 *
 */
public class PaymentOrderActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private LinearLayout ll_wechat_pay,ll_zhifubao_pay;
	private RadioButton rb_wechat_pay,rb_zhifubao_pay;
	private Button btn_pay;
	private TextView tv_cost,tv_cultivate_title,tv_time,tv_site,
	tv_user_name,tv_phone_number;

	/**
	 * Request and result codes read by CultivateDetailActivity.onActivityResult. RESULT_PAY_SURE
	 * is set when the Alipay status says the result is still being confirmed.
	 */
	public static final int REQUEST_PAY = 1;
	public static final int RESULT_PAY_SUCCESS = 11;
	public static final int RESULT_PAY_CANCEL = 12;
	public static final int RESULT_PAY_FAIL = 13;
	public static final int RESULT_PAY_SURE = 14;
	private AccountController accountController = AccountController.getInstance();
	private Train mTrain;
	/**
	 * Display string of "￥" followed by the Train's cost, shown in tv_cost.
	 */
	private String recharge_amount;
	/**
	 * Payer created by PaysFactory for the chosen method; payAli creates an Alipay one if this is
	 * still null.
	 */
	private IPayable payManager;
	private static final int PAY_FLAG = 1;

	public static PaymentOrderActivity paymentOrderActivity;

	/**
	 * Built during construction on the main thread, so handleMessage runs there and can safely
	 * call setResult and finish after the payment thread posts its result.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAY_FLAG: {
				// Parses the raw string returned by the Alipay payer. Any status not matched
				// below, including null, ends in RESULT_PAY_FAIL.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				// 判断resultStatus 为“9000”则代表 支付成功，具体状态码代表含义可参考接口文档
				String resultStatus =payResult.getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					// 支付成功
					setResult(RESULT_PAY_SUCCESS);
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// 支付结果确认中
					setResult(RESULT_PAY_SURE);
					finish();
				} else {
					// 6001 为用户主动取消支付，其他值就可以判断为支付失败，或者系统返回的错误
					setResult(TextUtils.equals(resultStatus, "6001") ? RESULT_PAY_CANCEL : RESULT_PAY_FAIL);
					finish();
				}
				break;
			}
			default:
				break;
			}
		};
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_order);
		setTitle(R.string.title_confirm_payment);
		paymentOrderActivity = this;
		initView();
		mTrain=(Train) getIntent().getSerializableExtra("TRAIN");
		if(mTrain!=null){
			recharge_amount = "￥"+mTrain.cost;
			tv_cost.setText(recharge_amount);
			tv_cultivate_title.setText(mTrain.getTitle());
			tv_time.setText(mTrain.getStart_time());
			tv_site.setText(mTrain.getAddress());
			// Assumes a logged-in user; CultivateDetailActivity opens this screen only when
			// isLogin() is true.
			tv_user_name.setText(accountController.getCurrentLoginUser().name);
			tv_phone_number.setText(accountController.getCurrentLoginUser().phone);
		}
	}

	private void initView() {
		ll_wechat_pay=(LinearLayout) findViewById(R.id.ll_wechat_pay);
		ll_zhifubao_pay=(LinearLayout) findViewById(R.id.ll_zhifubao_pay);
		rb_wechat_pay=(RadioButton) findViewById(R.id.rb_wechat_pay);
		rb_zhifubao_pay=(RadioButton) findViewById(R.id.rb_zhifubao_pay);


		btn_pay=(Button) findViewById(R.id.btn_pay);
		tv_cost=(TextView) findViewById(R.id.tv_cost);
		tv_cultivate_title=(TextView) findViewById(R.id.tv_cultivate_title);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_site=(TextView) findViewById(R.id.tv_site);
		tv_user_name=(TextView) findViewById(R.id.tv_user_name);
		tv_phone_number=(TextView) findViewById(R.id.tv_phone_number);
		btn_pay.setOnClickListener(this);
		ll_wechat_pay.setOnClickListener(this);
		ll_zhifubao_pay.setOnClickListener(this);
		rb_wechat_pay.setOnCheckedChangeListener(this);
		rb_zhifubao_pay.setOnCheckedChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_wechat_pay:
			// Tapping a row checks its own button and clears the other one.
			rb_wechat_pay.setChecked(true);
			rb_zhifubao_pay.setChecked(false);
			break;
		case R.id.ll_zhifubao_pay:
			rb_zhifubao_pay.setChecked(true);
			rb_wechat_pay.setChecked(false);
			break;
		case R.id.btn_pay:
			//使用微信支付
			if(rb_wechat_pay.isChecked()){
				//调起微信支付（分为两种情况 微信已安装，未安装）
				boolean isPaySupported=isWXAppInstalledAndSupported();
				// Payment starts only when the client is installed and its API level passes the
				// check in isWXAppInstalledAndSupported.
				if(isPaySupported){

					if(mTrain!= null){
						accountController.weixinPay(mTrain.tid, mTrain.getTitle(), new TaskListener<String>() {
							@Override
							public void onTaskStart() {
								showProgress("正在调起微信支付");
							}

							@Override
							public void onTaskSuccess(String result) {
								payManager = PaysFactory.GetInstance(PayType.WeixinPay);
								payManager.RegisterApp(PaymentOrderActivity.this, KeyLibs.weixin_appId);
								// result is the server's pay data for WeChat, passed as Pay's
								// third argument, with null for the first two.
								String pay = payManager.Pay(null, null, result);
								LogUtils.debug(pay+"调起支付结果");
							}

							@Override
							public void onTaskFaild(int errorCode, String reason) {
								UIUtils.toast(reason);
							}

							@Override
							public void onTaskFinish() {
								hideProgress();
							}
						});
					}else{
						UIUtils.toast("获取订单信息失败");
					}
				}else{
					UIUtils.toast("请安装微信客户端或者升级到较高的版本...");
				}
			}else if(rb_zhifubao_pay.isChecked()){
				if(mTrain!= null){
					accountController.aliPay(mTrain.tid, new TaskListener<String>() {
						@Override
						public void onTaskStart() {

						}

						@Override
						public void onTaskSuccess(String out_trade_no) {
							//传入支付实例等参数发起支付
							payManager = PaysFactory.GetInstance(PayType.AliPay);
							// Combines the server's trade number, the Train's title and cost, and
							// the notify URL from API into the order handed to the Alipay payer.
							OrderInfo orderInfo = payManager.BuildOrderInfo(
									mTrain.getTitle(), "30m", API.AliNoticeUrl(),
									out_trade_no,mTrain.getTitle(),mTrain.cost , null);
							payAli(orderInfo);
						}

						@Override
						public void onTaskFaild(int errorCode, String reason) {
							UIUtils.toast(reason);
						}

						@Override
						public void onTaskFinish() {    }
					});
				}else{
					UIUtils.toast("获取订单信息失败");
				}
			}else{
				UIUtils.toast("请选择一种支付方式");
			}
			break;
		default:
			break;
		}

	}
	/**
	 * 支付宝支付
	 */
	public void payAli(final OrderInfo orderInfo) {
		// Pay is called on a separate thread. Its returned string comes back through mHandler with
		// what set to PAY_FLAG, so parsing, setResult and finish run on the handler's thread.
		Thread payThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (payManager == null) {
					payManager = PaysFactory.GetInstance(PayType.AliPay);
				}
				String pay = payManager.Pay(PaymentOrderActivity.this, orderInfo, null);
				Message msg = new Message();
				msg.what = PAY_FLAG;
				msg.obj = pay;
				mHandler.sendMessage(msg);
			}
		});
		payThread.start();
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.rb_wechat_pay:
			// Checking either button clears the other, so tapping a radio button directly keeps
			// the same exclusivity as tapping its row.
			if(isChecked){
				rb_zhifubao_pay.setChecked(false);
			}
			break;
		case R.id.rb_zhifubao_pay:
			if(isChecked){
				rb_wechat_pay.setChecked(false);
			}
		default:
			break;
		}
	}
	/**判断微信客户端是否存在
	 * 	支持微信支付的API
	 */
	private boolean isWXAppInstalledAndSupported() {
		boolean sIsWXAppInstalledAndSupported = false;
		// A separate API object, registered with the app id, used only to query the installed
		// client.
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(KeyLibs.weixin_appId);
		sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
				&& msgApi.isWXAppSupportAPI();

		//判断微信支付的API是否不低于支持支付的版本
		boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;

		return sIsWXAppInstalledAndSupported && isPaySupported;
	}

}
