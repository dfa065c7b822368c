package com.sysavex.doctor.utils;

import com.sysavex.doctor.utils.weixin.MD5;

import java.nio.charset.Charset;

public class SecurityUtils {

	/**
	 * MD5 of the string's UTF-8 bytes as 32 lowercase hex digits, e.g. md5("123456") is
	 * "e10adc3949ba59abbe56e057f20f883e".
	 */
	public static String md5(String str) {
		return MD5.getMessageDigest(str.getBytes(Charset.forName("UTF-8")));
	}
}
