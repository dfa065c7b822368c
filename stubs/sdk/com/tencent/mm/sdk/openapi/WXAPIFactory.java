// Stand-in for the WeChat open SDK's WXAPIFactory (billing). As the real SDK, it looks for the WeChat
// app (package com.tencent.mm) on the device: without it (the normal case here) WeChat pay is not
// offered. With it, a pay request only starts that app; nothing is paid unless WeChat itself answers
// the app's WXPayEntryActivity (in tests: the test, acting as WeChat).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	/** Intent extra (int) that carries a response's errCode, as the real SDK's bundle does. */
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	/** The WeChat app's package. */
	private static final String WECHAT = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			/** An installed WeChat is taken to be one that supports pay (0x22000001). */
			@Override
			public int getWXAppSupportAPI() {
				return isWXAppInstalled() ? 0x22000001 : 0;
			}

			/** Hands a pay request (app id, prepay id) to the WeChat app; false without WeChat. */
			@Override
			public boolean sendReq(BaseReq req) {
				if (!isWXAppInstalled() || !(req instanceof PayReq)) {
					return false;
				}
				Intent intent = new Intent().setPackage(WECHAT)
						.putExtra("_wxapi_payreq_appid", ((PayReq) req).appId)
						.putExtra("_wxapi_payreq_prepayid", ((PayReq) req).prepayId);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			/** Hands the response carried by the intent (if any) to handler.onResp. */
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
