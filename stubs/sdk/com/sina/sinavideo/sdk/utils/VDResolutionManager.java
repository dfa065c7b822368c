// Stand-in for the Sina video SDK's VDResolutionManager (the SDK is not served by any Maven registry).
// The stand-in player plays each video's single URL, so there is no resolution to choose.
package com.sina.sinavideo.sdk.utils;

import android.content.Context;

public class VDResolutionManager {
	private static final VDResolutionManager sInstance = new VDResolutionManager();

	public static VDResolutionManager getInstance(Context context) {
		return sInstance;
	}

	public void init(int resolution) {
	}
}
