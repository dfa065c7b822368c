// Stand-in for the Sina video SDK's VDApplication (the SDK is not served by any Maven registry).
// The stand-in player is android.media.MediaPlayer, which needs no set-up.
package com.sina.sinavideo.sdk.utils;

import android.content.Context;

public class VDApplication {
	private static final VDApplication sInstance = new VDApplication();

	public static VDApplication getInstance() {
		return sInstance;
	}

	public void initPlayer(Context context) {
	}
}
