/*
 * Builds the User-Agent string the player sends from the app name, the installed package's version
 * name and the Android release.
 */
package com.pelvador.playersdk.player.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Util {

	/**
	 * "appName/versionName (Linux;Android release)", sent as the player's User-Agent.
	 */
	public static String getUserAgent(Context context, String appName) {
		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "?";
		}
		return appName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
	}
}
