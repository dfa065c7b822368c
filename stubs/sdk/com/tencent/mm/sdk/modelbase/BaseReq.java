// Stand-in for the WeChat open SDK's BaseReq (billing; not served by any Maven registry): a request
// to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
