package com.sysavex.doctor.utils;

import android.app.Activity;
import android.widget.Toast;

import com.sysavex.doctor.MainApplication;

public class UIUtils {

	/**
	 * Short toast on the application context, so no Context is needed; call it on the main thread.
	 */
	public static void toast(String msg) {
		Toast.makeText(MainApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * dp to px with the screen density, rounded to the nearest pixel.
	 */
	public static int dp2px(float dp) {
		float density = MainApplication.getInstance().getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Height of the status bar in px, from the system dimension status_bar_height; 0 when the
	 * system has none.
	 */
	public static int getStatusHeight(Activity activity) {
		int height = 0;
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			height = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return height;
	}
}
