// Stand-in for the WeChat open SDK's BaseResp (billing): the answer WeChat hands back through
// IWXAPI.handleIntent. errCode 0 = ok, -2 = cancelled by the user, others = failed.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public int errCode;
}
