package com.sysavex.doctor.pays;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.sysavex.doctor.model.OrderInfo;

/**
 * Alipay through its pay task.
 */
public class AliPayable implements IPayable {

    /**
     * Blocks until Alipay answers, so it must not run on the main thread.
     */
    @Override
    public String Pay(Activity activity, OrderInfo order, String prepayJson) {
        PayTask payTask = new PayTask(activity);
        return payTask.pay(order.toString(), true);
    }

    @Override
    public OrderInfo BuildOrderInfo(String subject, String timeout, String notifyUrl, String outTradeNo,
                                    String body, String price, String extra) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.subject = subject;
        orderInfo.timeout = timeout;
        orderInfo.notifyUrl = notifyUrl;
        orderInfo.outTradeNo = outTradeNo;
        orderInfo.body = body;
        orderInfo.price = price;
        return orderInfo;
    }

    /**
     * Alipay needs no registration.
     */
    @Override
    public void RegisterApp(Context context, String appId) {
    }
}
