package com.sysavex.doctor.pays;

import android.app.Activity;
import android.content.Context;

import com.sysavex.doctor.model.OrderInfo;

/**
 * One way of paying (Alipay or WeChat), made by PaysFactory.
 */
public interface IPayable {

    /**
     * Alipay: Pay(activity, order, null), blocking, so call it from a worker thread; returns the
     * pay task's result string for PayResult. WeChat: Pay(null, null, prepayId) after RegisterApp;
     * the result comes later to WXPayEntryActivity, the returned string only says whether the
     * request was sent.
     */
    String Pay(Activity activity, OrderInfo order, String prepayJson);

    OrderInfo BuildOrderInfo(String subject, String timeout, String notifyUrl, String outTradeNo,
                             String body, String price, String extra);

    void RegisterApp(Context context, String appId);
}
