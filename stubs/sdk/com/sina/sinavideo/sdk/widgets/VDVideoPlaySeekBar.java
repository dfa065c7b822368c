// Stand-in for the Sina video SDK's VDVideoPlaySeekBar (the SDK is not served by any Maven registry).
package com.sina.sinavideo.sdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class VDVideoPlaySeekBar extends SeekBar {

	public VDVideoPlaySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The app passes the video's isFirst flag (not yet watched to the end): true keeps the user
	 * from dragging ahead, so the bar takes no touches.
	 */
	public void setFast(boolean fast) {
		setEnabled(!fast);
	}
}
