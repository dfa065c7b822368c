/*
 * Two payment choices, Alipay and WeChat Pay, as enum constants.
 */
package com.sysavex.doctor.model;

public enum  PayType {
    /* 支付宝 */
    AliPay,

    /* 微信 */
    WeixinPay
}
