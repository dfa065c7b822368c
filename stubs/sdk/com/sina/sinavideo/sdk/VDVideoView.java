// Stand-in for the Sina video SDK's VDVideoView (the SDK is not served by any Maven registry).
// It plays the mPlayUrl of its list's videos through android.media.MediaPlayer on a SurfaceView,
// and reports each video's end to the completion listener with the video and its index.
package com.sina.sinavideo.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.sinavideo.sdk.data.VDVideoInfo;
import com.sina.sinavideo.sdk.data.VDVideoListInfo;

public class VDVideoView extends FrameLayout implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "VDVideoView";

	private final SurfaceView mSurfaceView;
	private boolean mSurfaceReady = false;
	private MediaPlayer mPlayer;
	private boolean mPrepared = false;
	private boolean mResumeOnResume = false;
	private VDVideoListInfo mListInfo = new VDVideoListInfo();
	private int mCurrentIndex = -1;
	private ViewGroup mContainer;
	private int mContainerHeight;
	private boolean mIsFullScreen = false;
	private VDVideoExtListeners.OnVDVideoPlaylistListener mPlaylistListener;
	private VDVideoExtListeners.OnVDVideoCompletionListener mCompletionListener;

	public VDVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceView = new SurfaceView(context);
		addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSurfaceView.getHolder().addCallback(this);
	}

	/** The view group that holds the player; it fills the screen in full-screen mode. */
	public void setVDVideoViewContainer(ViewGroup container) {
		mContainer = container;
	}

	public void setPlaylistListener(VDVideoExtListeners.OnVDVideoPlaylistListener listener) {
		mPlaylistListener = listener;
	}

	/** Used by the stand-in's VDVideoPlayListView to report a row click. */
	public VDVideoExtListeners.OnVDVideoPlaylistListener getPlaylistListener() {
		return mPlaylistListener;
	}

	public void setCompletionListener(VDVideoExtListeners.OnVDVideoCompletionListener listener) {
		mCompletionListener = listener;
	}

	/** Takes a new list and stops what was playing; play(index) starts a video. */
	public void open(Context context, VDVideoListInfo listInfo) {
		stop();
		mListInfo = listInfo;
		mCurrentIndex = -1;
	}

	public void open(Context context, VDVideoInfo info) {
		VDVideoListInfo listInfo = new VDVideoListInfo();
		listInfo.addVideoInfo(info);
		open(context, listInfo);
	}

	public VDVideoListInfo getListInfo() {
		return mListInfo;
	}

	/** Plays the index-th video of the list from its start; playback begins once it is prepared. */
	public void play(int index) {
		VDVideoInfo info = mListInfo.getVideoInfo(index);
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
		} else {
			mPlayer.reset();
		}
		mPrepared = false;
		mResumeOnResume = false;
		mCurrentIndex = index;
		try {
			mPlayer.setDataSource(info.mPlayUrl);
			if (mSurfaceReady) {
				mPlayer.setDisplay(mSurfaceView.getHolder());
			}
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.w(TAG, "cannot play " + info.mPlayUrl, e);
		}
	}

	public void stop() {
		if (mPlayer != null) {
			mPlayer.reset();
		}
		mPrepared = false;
		mResumeOnResume = false;
	}

	/** Frees the MediaPlayer (the flag makes no difference here); a later play() makes a new one. */
	public void release(boolean flag) {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mResumeOnResume = false;
	}

	public void onStart() {
	}

	/** Resumes a video that onPause() paused. */
	public void onResume() {
		if (mResumeOnResume && mPlayer != null && mPrepared) {
			mPlayer.start();
		}
		mResumeOnResume = false;
	}

	public void onPause() {
		if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
			mResumeOnResume = true;
		}
	}

	public void onStop() {
	}

	/** Full screen lets the container fill its parent; leaving it gives back the container's height. */
	public void setIsFullScreen(boolean isFullScreen) {
		if (mContainer != null && mContainer.getLayoutParams() != null && isFullScreen != mIsFullScreen) {
			ViewGroup.LayoutParams params = mContainer.getLayoutParams();
			if (isFullScreen) {
				mContainerHeight = params.height;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			} else {
				params.height = mContainerHeight;
			}
			mContainer.setLayoutParams(params);
		}
		mIsFullScreen = isFullScreen;
	}

	/** The stand-in has no key controls: every key goes on to the activity. */
	public boolean onVDKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mCompletionListener != null && mCurrentIndex >= 0) {
			mCompletionListener.onVDVideoCompletion(mListInfo.getVideoInfo(mCurrentIndex), mCurrentIndex);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w(TAG, "MediaPlayer error " + what + ", " + extra);
		mPrepared = false;
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		if (mPlayer != null) {
			mPlayer.setDisplay(null);
		}
	}
}
