/*
 * Helpers that check device-id and integer strings and format numbers with fixed decimal places.
 */
package com.sysavex.doctor.utils;

import android.text.TextUtils;

public class StringUtils {
	/**
	 * Returns true only for a non-empty string with at least one character other than '0': "000"
	 * gives false and "0a0" gives true.
	 */
	public static boolean verifyDeviceId(String str) {
		if (!TextUtils.isEmpty(str)) {
			boolean checkResult = true;// 默认通过
			char temp = 0;
			for (int i = 0; i < str.length(); i++) {
				temp = str.charAt(i);
				if ('0' != temp) {
					checkResult = false;
					break;
				}
			}

			if (!checkResult) {// 不全是0,可以用
				return true;
			}

			return false;
		} else {
			return false;
		}
	}

	public static String format2Point(double pointNumber) {
		// String.format uses the default locale, so the decimal separator may be a comma.
		String str = String.format("%.2f", Double.valueOf(pointNumber));

		return str;
	}

	public static String formatNPoint(double pointNumber, int n) {
		String str = String.format("%." + n + "f", Double.valueOf(pointNumber));

		return str;
	}

	/**
	 * 判断一个字符串是否可以转化为一个数字
	 */
	public static boolean isInteger(String str) {
		boolean res = true;
		try {
			// Null input and values outside the int range both throw NumberFormatException, so
			// both give false.
			Integer.parseInt(str);
		} catch (NumberFormatException e) {
			res = false;
		}
		return res;
	}

}
