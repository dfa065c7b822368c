package com.sysavex.doctor.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.sysavex.doctor.R;
import com.sysavex.doctor.net.API;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sharing through Android's share sheet (an ACTION_SEND chooser).
 */
public class UmengManager {

	private Activity activity;

	public UmengManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Shares the app itself: its name and the site address.
	 */
	public void oneKeyShare() {
		String appName = activity.getString(R.string.app_name);
		oneKeyShare(appName, null, API.DOMAIN, null);
	}

	/**
	 * Shares title, content and url as text and, when image is not null, the image as a PNG
	 * written to the cache dir.
	 */
	public void oneKeyShare(String title, String content, String url, Bitmap image) {
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { title, content, url }) {
			if (!TextUtils.isEmpty(part)) {
				if (text.length() > 0) {
					text.append("\n");
				}
				text.append(part);
			}
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		intent.setType("text/plain");
		if (image != null) {
			File file = new File(activity.getCacheDir(), "share.png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				intent.setType("image/*");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
