// Stand-in for the Sina video SDK's VDVideoPlayListView (the SDK is not served by any Maven registry):
// one row per video title; a click on a row goes to the playlist listener of the screen's VDVideoView.
package com.sina.sinavideo.sdk.widgets.playlist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.data.VDVideoInfo;
import com.sina.sinavideo.sdk.data.VDVideoListInfo;

public class VDVideoPlayListView extends LinearLayout {

	public VDVideoPlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void onVideoList(VDVideoListInfo listInfo) {
		removeAllViews();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < listInfo.getVideoListSize(); i++) {
			final VDVideoInfo info = listInfo.getVideoInfo(i);
			final int index = i;
			TextView row = new TextView(getContext());
			row.setText(info.mTitle);
			row.setPadding(padding, padding, padding, padding);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					VDVideoView videoView = findVideoView(getRootView());
					if (videoView != null && videoView.getPlaylistListener() != null) {
						videoView.getPlaylistListener().onPlaylistClick(info, index);
					}
				}
			});
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private static VDVideoView findVideoView(View view) {
		if (view instanceof VDVideoView) {
			return (VDVideoView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				VDVideoView found = findVideoView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
