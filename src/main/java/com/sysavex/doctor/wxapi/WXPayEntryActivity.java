package com.sysavex.doctor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sysavex.doctor.model.KeyLibs;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity (the package and name are fixed by WeChat) with the outcome of a
 * pay request. It tells the registered listener and finishes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Static, because the listener is set on an instance the caller creates itself, not on the
	 * one WeChat starts.
	 */
	private static OnWeiXinPayResultListener onWeiXinPayResultListener;

	private IWXAPI api;

	public interface OnWeiXinPayResultListener {
		void WXPaySuccess();

		void WXPayFail();

		void WXPayCancel();
	}

	public void setOnWeiXinPayResultListener(OnWeiXinPayResultListener listener) {
		onWeiXinPayResultListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, KeyLibs.weixin_appId);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * errCode 0 = paid, -2 = cancelled by the user, anything else = failed.
	 */
	@Override
	public void onResp(BaseResp resp) {
		if (onWeiXinPayResultListener != null) {
			if (resp.errCode == 0) {
				onWeiXinPayResultListener.WXPaySuccess();
			} else if (resp.errCode == -2) {
				onWeiXinPayResultListener.WXPayCancel();
			} else {
				onWeiXinPayResultListener.WXPayFail();
			}
		}
		finish();
	}
}
