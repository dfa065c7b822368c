// Stand-in for the WeChat open SDK's PayReq (billing; not served by any Maven registry): a pay request
// for a prepay id the server made.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String prepayId;
}
