/*
 * Application subclass that publishes itself as a static singleton in onCreate and starts the API,
 * image loading, the database and a video player there, disposing of the database on terminate.
 * Its static helpers read device and package data through that instance, so they work only after
 * onCreate has run.
 */
package com.sysavex.doctor;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.sysavex.doctor.database.DatabaseManager;
import com.sysavex.doctor.net.API;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.utils.SecurityUtils;
import com.sysavex.doctor.utils.StringUtils;
import com.sina.sinavideo.sdk.utils.VDApplication;
import com.sina.sinavideo.sdk.utils.VDResolutionManager;

public class MainApplication extends Application {

	private static MainApplication instance;
	private static String did;

	private DatabaseManager databaseManager = DatabaseManager.getInstance();

	@Override
	public void onCreate() {
		super.onCreate();

		// Set before anything else so static helpers, Config included, can reach the application
		// through getInstance.
		instance = this;

		API.initAPI();
		ImageLoadHelper.init(this);

		databaseManager.init(this);
		VDApplication.getInstance().initPlayer(this);
		VDResolutionManager.getInstance(this).init(1);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		databaseManager.dispose();
	}
	
	public static MainApplication getInstance() {
		return instance;
	}

	/**
	 * 获取设备唯一标识：依次尝试 IMEI、序列号、本地保存的ID、MAC地址，结果取MD5
	 * 
	 * @return
	 */
	public static String getDeviceId_2() {
		// Computed once per process and cached in did; later calls return the cached hash.
		if (did == null) {
			TelephonyManager tm = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
			did = tm.getDeviceId();
			// Each fallback is tried only while the current candidate fails
			// StringUtils.verifyDeviceId: IMEI first, then Build.SERIAL, then a stored preference,
			// then the Wi-Fi MAC.
			if (!StringUtils.verifyDeviceId(did)) {
				did = Build.SERIAL;
			}
			if (!StringUtils.verifyDeviceId(did)) {
				// This preference is only read here; nothing in this class writes it.
				did = instance.getSharedPreferences("device_id.xml",
						Context.MODE_PRIVATE).getString("device_id", null);
			}
			if (!StringUtils.verifyDeviceId(did)) {
				WifiManager wm = (WifiManager) instance
						.getSystemService(Context.WIFI_SERVICE);
				did = wm.getConnectionInfo().getMacAddress();
			}
			// Whatever candidate is left, even an unverified last one, is hashed with MD5.
			did = SecurityUtils.md5(did);
		}
		return did;
	}

	public static String getVersionName() {
		// Returned when the package lookup throws NameNotFoundException.
		String versionName = "Unknown";
		PackageManager pm;
		PackageInfo pi;
		try {
			pm = instance.getPackageManager();
			pi = pm.getPackageInfo(instance.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	public static int getVersionCode() {
		// Falls back to 1 if any exception occurs during the lookup.
		int versionCode = 1;
		PackageManager pm;
		PackageInfo pi;
		try {
			pm = instance.getPackageManager();
			pi = pm.getPackageInfo(instance.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
