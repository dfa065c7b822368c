// Stand-in for the player SDK's ExoPlayer (r1) HLS renderer builder, which no Maven registry serves.
// It only carries the stream address to PelvadorHlsPlayer, which plays it through android.media.MediaPlayer.
package com.pelvador.playersdk.player.impl;

import android.content.Context;

public class HlsRendererBuilder {

	final String url;

	/**
	 * userAgent is not used: MediaPlayer.setDataSource(String) sends the platform's own agent.
	 */
	public HlsRendererBuilder(Context context, String userAgent, String url) {
		this.url = url;
	}
}
