package com.sysavex.doctor.model;

/**
 * An Alipay order as built by IPayable.BuildOrderInfo. toString() gives the order string the pay
 * task takes: key="value" pairs joined by &amp;.
 */
public class OrderInfo {

    public String subject;
    public String body;
    /**
     * total fee in yuan, e.g. "0.01"
     */
    public String price;
    public String outTradeNo;
    public String notifyUrl;
    /**
     * how long the order stays payable, e.g. "30m"
     */
    public String timeout;

    @Override
    public String toString() {
        return "out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"" + timeout + "\"";
    }
}
