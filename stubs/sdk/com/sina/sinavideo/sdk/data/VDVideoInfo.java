// Stand-in for the Sina video SDK's VDVideoInfo (the SDK is not served by any Maven registry):
// one playable video of a VDVideoView's list.
package com.sina.sinavideo.sdk.data;

public class VDVideoInfo {
	public String mTitle;
	public String mVideoId;
	public String mPlayUrl;
	public boolean isFirst;

	public String getVideoId() {
		return mVideoId;
	}
}
