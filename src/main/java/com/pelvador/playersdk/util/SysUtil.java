/*
 * Debug output helper whose print has an empty body, so it prints nothing.
 */
package com.pelvador.playersdk.util;

public class SysUtil {

	private static final boolean isDebug = false;

	/**
	 * 调试输出，当前已关闭
	 */
	public static void print(String message) {
	}

}
