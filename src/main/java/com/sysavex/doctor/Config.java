/*
 * Static app settings: fixed names, cache paths under external storage, and a first-launch flag
 * kept in private SharedPreferences reached through MainApplication.
 */
package com.sysavex.doctor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class Config {

	public final static String APK_NAME = "dialysisHousekeeper.apk";
	
	/**测试模块*/
	public static final boolean debugMode = true;// 判断runtime的开关
	
	
	private final static String KEY_FIRST_OPEN_APP = "firstOpen";
	
	/**
	 * Built once at class load; DOCUMENT_CACHE_DIR is the same path, and downloads go to its
	 * download subfolder.
	 */
	public static final String CACHE_DIR = Environment.getExternalStorageDirectory() + "/sysavex/doctor/";	
	public static final String DOCUMENT_CACHE_DIR = CACHE_DIR;
	public static final String UPGRADE_DOWNLOAD_PATH = CACHE_DIR + "download/";
	

	private Config() {

	}

	public static boolean isFirstOpenApp() {
		// Defaults to true until setIsFirstOpenApp stores a value.
		return getSharedPreferences().getBoolean(KEY_FIRST_OPEN_APP, true);
	}
	
	public static void setIsFirstOpenApp(boolean isFirst) {
		getSharedPreferences().edit().putBoolean(KEY_FIRST_OPEN_APP, isFirst).commit();
	}

	private static SharedPreferences getSharedPreferences() {
		// Works only after MainApplication.onCreate has run, because getInstance returns null
		// before that.
		return MainApplication.getInstance().getSharedPreferences(
				"sysavex_tx", Context.MODE_PRIVATE);
	}

}
