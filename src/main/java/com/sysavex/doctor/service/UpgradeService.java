/*
 * Runs the apk download on its own thread, since HttpClient's download returns its success only
 * when the transfer is over. On success the saved file is handed to the installer, on failure only
 * a debug line is logged.
 */
package com.sysavex.doctor.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.sysavex.doctor.Config;
import com.sysavex.doctor.net.HttpClient;
import com.sysavex.doctor.utils.LogUtils;

import java.io.File;

/**
 * Downloads the new apk (extra "downloadUrl") on a worker thread to
 * Config.UPGRADE_DOWNLOAD_PATH + Config.APK_NAME, hands it to the package installer and stops.
 */
public class UpgradeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String downloadUrl = intent.getStringExtra("downloadUrl");
		final String fileName = Config.UPGRADE_DOWNLOAD_PATH + Config.APK_NAME;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (HttpClient.getInstance().download(downloadUrl, fileName)) {
					install(new File(fileName));
				} else {
					LogUtils.debug("下载新版本失败: " + downloadUrl);
				}
				// Runs after both outcomes, so a failed download does not leave the service
				// running.
				stopSelf();
			}
		}).start();
		// If the process is killed mid-download, the system does not restart the service, and the
		// upgrade has to be started again.
		return START_NOT_STICKY;
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// A Service context has no task of its own, so the installer activity needs a new task to
		// start from here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
