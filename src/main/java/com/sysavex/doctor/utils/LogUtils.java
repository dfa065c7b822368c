/*
 * Sends debug logs to android.util.Log only while Config.debugMode is set; the one-argument debug
 * uses the fixed tag "doctor".
 */
package com.sysavex.doctor.utils;

import android.util.Log;

import com.sysavex.doctor.Config;

/**
 * Debug logging through android.util.Log, only while Config.debugMode is on.
 */
public class LogUtils {

	private static final String TAG = "doctor";

	public static void d(String tag, String msg) {
		if (Config.debugMode) {
			// String.valueOf turns a null msg into the text "null" before it reaches Log.d.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void debug(String msg) {
		d(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}
}
