/*
 * Picks the pay implementation for a PayType: WeixinPay gets a new WeiXinPayable, AliPay and any
 * other value a new AliPayable, on every call.
 */
package com.sysavex.doctor.pays;

import com.sysavex.doctor.model.PayType;

public class PaysFactory {

    public static IPayable GetInstance(PayType payType) {
        switch (payType) {
            case WeixinPay:
                return new WeiXinPayable();
            case AliPay:
            default:
                return new AliPayable();
        }
    }
}
