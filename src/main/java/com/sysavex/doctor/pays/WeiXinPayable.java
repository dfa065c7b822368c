package com.sysavex.doctor.pays;

import android.app.Activity;
import android.content.Context;

import com.sysavex.doctor.model.OrderInfo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat pay: sends the server's prepay id to the WeChat app, which reports the outcome to
 * wxapi.WXPayEntryActivity.
 */
public class WeiXinPayable implements IPayable {

    private IWXAPI api;
    private String appId;

    /**
     * prepayJson is the prepay id the server made for this order. Returns "true" when the request
     * reached WeChat.
     */
    @Override
    public String Pay(Activity activity, OrderInfo order, String prepayJson) {
        PayReq req = new PayReq();
        req.appId = appId;
        req.prepayId = prepayJson;
        return String.valueOf(api.sendReq(req));
    }

    /**
     * WeChat orders are made by the server (prepay id), so there is nothing to build here.
     */
    @Override
    public OrderInfo BuildOrderInfo(String subject, String timeout, String notifyUrl, String outTradeNo,
                                    String body, String price, String extra) {
        return null;
    }

    @Override
    public void RegisterApp(Context context, String appId) {
        this.appId = appId;
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
    }
}
