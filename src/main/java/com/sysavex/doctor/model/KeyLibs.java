package com.sysavex.doctor.model;

/**
 * Keys of the outside SDKs.
 */
public class KeyLibs {

    /**
     * WeChat open platform app id (pay and the WXPayEntryActivity callback)
     */
    public static final String weixin_appId = "wx0000000000000000";
}
