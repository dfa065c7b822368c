// Stand-in for the Sina video SDK's VDVideoExtListeners (the SDK is not served by any Maven registry):
// the listener interfaces a VDVideoView reports to.
package com.sina.sinavideo.sdk;

import com.sina.sinavideo.sdk.data.VDVideoInfo;

public class VDVideoExtListeners {

	/** A video of the list played to its end; index is its position in the list. */
	public interface OnVDVideoCompletionListener {
		void onVDVideoCompletion(VDVideoInfo info, int index);
	}

	/** A row of the playlist view was clicked; index is its position in the list. */
	public interface OnVDVideoPlaylistListener {
		void onPlaylistClick(VDVideoInfo info, int index);
	}
}
