/*
 * Vibrates the device once for a given time through the activity's vibrator system service.
 */
package com.sysavex.doctor.utils;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class VibratorUtil {

	/**
	 * Vibrates once for milliseconds ms (needs android.permission.VIBRATE).
	 */
	public static void Vibrate(Activity activity, long milliseconds) {
		// The cast relies on VIBRATOR_SERVICE returning a Vibrator.
		Vibrator vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
}
