// Stand-in for the Alipay SDK's PayTask (billing; the SDK is not served by any Maven registry).
// It stands for a device without Alipay: every payment comes back cancelled (6001), nothing is paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Answers in the Alipay result format: resultStatus 6001 = the user cancelled. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
