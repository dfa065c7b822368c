// Stand-in for the Sina video SDK's VDVideoListInfo (the SDK is not served by any Maven registry):
// the ordered videos a VDVideoView plays by index.
package com.sina.sinavideo.sdk.data;

import java.util.ArrayList;
import java.util.List;

public class VDVideoListInfo {
	private final List<VDVideoInfo> mVideoList = new ArrayList<VDVideoInfo>();

	public void addVideoInfo(VDVideoInfo info) {
		mVideoList.add(info);
	}

	public int getVideoListSize() {
		return mVideoList.size();
	}

	/** Used by the stand-in's VDVideoView and VDVideoPlayListView. */
	public VDVideoInfo getVideoInfo(int index) {
		return mVideoList.get(index);
	}
}
