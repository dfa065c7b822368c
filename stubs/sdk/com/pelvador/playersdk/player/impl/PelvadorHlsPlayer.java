// Stand-in for the player SDK's ExoPlayer (r1) based HLS player, which no Maven registry serves.
// It plays the builder's URL through android.media.MediaPlayer and reports ExoPlayer-1 playback
// states to its listeners: 2 preparing, 4 ready (prepared) and 5 ended (completion).
package com.pelvador.playersdk.player.impl;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the builder's URL through a MediaPlayer and reports state changes to its listeners. Of
 * ExoPlayer 1's playback states it reports only preparing (2), ready (4) and ended (5), and never
 * idle (1) or buffering (3), so a listener waiting for buffering to end never hears of it.
 */
public class PelvadorHlsPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

	public interface Listener {
		void onStateChanged(boolean playWhenReady, int playbackState);

		void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

		void onError(Exception e);
	}

	private static final int STATE_PREPARING = 2;
	private static final int STATE_READY = 4;
	private static final int STATE_ENDED = 5;

	private final HlsRendererBuilder rendererBuilder;
	private final MediaPlayer player;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private boolean prepared = false;
	private boolean playWhenReady = false;
	private long pendingSeek = 0;

	public PelvadorHlsPlayer(HlsRendererBuilder rendererBuilder) {
		this.rendererBuilder = rendererBuilder;
		this.player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnVideoSizeChangedListener(this);
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void prepare() {
		try {
			player.setDataSource(rendererBuilder.url);
			player.prepareAsync();
			notifyState(STATE_PREPARING);
		} catch (final Exception e) {
			// Errors reach the listeners later, as they do from the player thread.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					for (Listener listener : listeners) {
						listener.onError(e);
					}
				}
			});
		}
	}

	public void setSurface(Surface surface) {
		player.setSurface(surface);
	}

	/**
	 * Before the player is ready the position is kept and applied once it is.
	 */
	public void seekTo(long positionMs) {
		if (prepared) {
			player.seekTo((int) positionMs);
		} else {
			pendingSeek = positionMs;
		}
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		this.playWhenReady = playWhenReady;
		if (!prepared) {
			return;
		}
		if (playWhenReady && !player.isPlaying()) {
			player.start();
		} else if (!playWhenReady && player.isPlaying()) {
			player.pause();
		}
	}

	public void start() {
		setPlayWhenReady(true);
	}

	public void pause() {
		setPlayWhenReady(false);
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	public long getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	public long getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : pendingSeek;
	}

	public void release() {
		prepared = false;
		listeners.clear();
		player.release();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (pendingSeek > 0) {
			player.seekTo((int) pendingSeek);
		}
		if (playWhenReady) {
			player.start();
		}
		notifyState(STATE_READY);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		notifyState(STATE_ENDED);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Exception e = new Exception("MediaPlayer error " + what + ", " + extra);
		for (Listener listener : listeners) {
			listener.onError(e);
		}
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		for (Listener listener : listeners) {
			listener.onVideoSizeChanged(width, height, 0, 1f);
		}
	}

	private void notifyState(int state) {
		for (Listener listener : listeners) {
			listener.onStateChanged(playWhenReady, state);
		}
	}
}
