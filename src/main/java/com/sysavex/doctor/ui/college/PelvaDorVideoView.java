/*
 * Wraps an HLS player in a view whose controls drive playback and report to a host through
 * PlayHandleListener. initVideo asks a PlayerEngine for the video URL. It then builds, on the main
 * looper, a PelvadorHlsPlayer bound to the SurfaceView's surface. The player's listener marks the
 * view prepared and starts a one-second Timer. Each tick goes through videoHandler, which updates
 * the seek bar and time labels from the player and counts down the full-screen bar timeout. The
 * play button toggles playback only when setEnable(true), a resolved URL, a prepared player and
 * the Wi-Fi network type all hold. onDestory must be called to release the player, timer and
 * engine.
 */
package com.sysavex.doctor.ui.college;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sysavex.doctor.MainApplication;
import com.sysavex.doctor.R;
import com.sysavex.doctor.model.PlayDetail;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.sysavex.doctor.utils.UIUtils;
import com.pelvador.playersdk.PlayerEngine;
import com.pelvador.playersdk.callback.InitEngineCallback;
import com.pelvador.playersdk.player.impl.HlsRendererBuilder;
import com.pelvador.playersdk.player.impl.PelvadorHlsPlayer;
import com.pelvador.playersdk.player.util.Util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Player view that stacks, in draw order, the video SurfaceView, a bottom control bar, a top
 * back/share bar and a centred loading spinner. Playback runs through a PelvadorHlsPlayer created
 * after PlayerEngine resolves the video URL. In full screen the bars hide on their own after a
 * countdown.
 */
public class PelvaDorVideoView extends FrameLayout implements SurfaceHolder.Callback

{
    private boolean isPause;

    /**
     * Values for onNetworkChanged; any type other than NETWORK_TYPE_WIFI, including
     * NETWORK_TYPE_DISCONNECT, makes the play button show a toast instead of toggling.
     */
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_MOBILE = 2;
    public static final int NETWORK_TYPE_DISCONNECT = 3;

    /**
     * Number of one-second timer ticks the bars stay up in full screen after being shown. For
     * example, entering full screen sets 7, so if the video is playing the bars hide on the
     * seventh tick, about 7 s later.
     */
    public static final int SHOW_VIDEO_CONTROLLER_TIME = 7;

    /**
     * Created anew by each initVideo; while it is null the play button ignores clicks.
     */
    private PlayerEngine engine = null;
    /**
     * Null before the URL resolves, after releaseMediaPlayer and after a player error; the click,
     * tick and network paths check for null before using it.
     */
    private PelvadorHlsPlayer mMediaPlayer;
    private PelvadorPlayerListener mPelvadorPlayerListener;

    private SurfaceView surfaceView;
    private View layoutVideoController;
    private ImageView btn_play;
    private ImageView btn_fullScreen;

    private SeekBar seekbar;
    private TextView tv_progress;
    private TextView tv_currentProgress;
    public View backLayout;
    private View layout_fullScreenBack;

    /**
     * Read once when the player reaches state 4 and used as the seek bar maximum, so progress and
     * maximum share the player's time unit.
     */
    private long playerDuration;
    private String playerDurationTimeStr = "00:00:00";
    /**
     * Last position sampled by a tick while playing. initVideo seeks each new player here, so
     * re-initialising resumes where playback stopped; it is 0 for a fresh view.
     */
    private long playerCurrentPosition = 0;
    private Timer processTimer;

    private boolean isFullScreen = false;//是否点击了全屏

    /**
     * A value of -1 means no countdown is running: the tick only decrements values above 0, and
     * leaving full screen sets -1.
     */
    private int showVideoControllerCountdown = -1;//倒计时归零后隐藏底部控制栏和返回栏

    private SurfaceHolder holder;
    private ProgressBar pb_loadVideoProgress;
    /**
     * False from the start of each initVideo until the player reports state 4; the play button
     * does nothing while it is false.
     */
    private boolean isPrepared = false;
    /**
     * Defaults to Wi-Fi so the play button can toggle playback until onNetworkChanged reports
     * another type.
     */
    private int currentNetworkType = NETWORK_TYPE_WIFI;
    private PlayHandleListener playHandleListener;
    private PlayDetail playDetail;

    public PelvaDorVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.playDetail = new PlayDetail();
        this.surfaceView = new SurfaceView(context);
        this.surfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
        addView(this.surfaceView);

        // 底部视频控制栏
        this.layoutVideoController = LayoutInflater.from(context).inflate(R.layout.layout_pelvador_video_action_bar, null);
        FrameLayout.LayoutParams actionBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        actionBarParams.gravity = Gravity.BOTTOM;
        this.layoutVideoController.setLayoutParams(actionBarParams);
        addView(this.layoutVideoController);

        this.btn_play = ((ImageView)this.layoutVideoController.findViewById(R.id.btn_play));
        this.btn_play.setOnClickListener(this.btnPlayClickListener);

        this.btn_fullScreen = ((ImageView)this.layoutVideoController.findViewById(R.id.btn_fullScreen));
        this.btn_fullScreen.setOnClickListener(this.btnFullScreenClick);

        this.seekbar = ((SeekBar)this.layoutVideoController.findViewById(R.id.sbar_pelvador_video));
        this.tv_progress = ((TextView)this.layoutVideoController.findViewById(R.id.tv_progress));
        this.tv_currentProgress = ((TextView)this.layoutVideoController.findViewById(R.id.tv_currentProgress));

        // The view registers itself as the holder callback, but those callback methods are empty;
        // the surface is handed to the player in initVideo instead.
        this.holder = this.surfaceView.getHolder();
        this.holder.addCallback(this);
        this.holder.setFormat(PixelFormat.RGBA_8888);

        // 顶部栏
        this.backLayout = LayoutInflater.from(context).inflate(R.layout.layout_pelvador_back, null);
        // Both top-bar variants live in one inflated layout. The full-screen methods show either
        // layout_fullScreenBack or btn_title_back with btn_share, never both.
        this.layout_fullScreenBack = this.backLayout.findViewById(R.id.layout_fullScreenBack);
        this.btn_title_back = this.backLayout.findViewById(R.id.btn_title_back);
        this.btn_title_full_back = this.backLayout.findViewById(R.id.btn_title_full_back);
        this.btn_title_back.setOnClickListener(this.btnTitleBackClick);
        this.btn_title_full_back.setOnClickListener(this.btnTitleFullBackClick);

        this.btn_share = this.backLayout.findViewById(R.id.btn_share);
        this.btn_full_share = this.backLayout.findViewById(R.id.btn_full_share);
        // Both share buttons use the same listener, so sharing behaves the same in either mode.
        this.btn_share.setOnClickListener(this.btnShareClick);
        this.btn_full_share.setOnClickListener(this.btnShareClick);

        addView(this.backLayout);

        // A tap not consumed by a child restarts the countdown and brings the bars back, but only
        // in full screen. Outside full screen the bars are never hidden, since only a full-screen
        // tick hides them.
        setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                if (PelvaDorVideoView.this.isFullScreen)
                {
                    PelvaDorVideoView.this.showVideoControllerCountdown = SHOW_VIDEO_CONTROLLER_TIME;

                    PelvaDorVideoView.this.showViewController();
                }
            }
        });

        // Starts hidden. initVideo shows it, and it is hidden again on engine failure, on an empty
        // URL or when the player reports state 4.
        this.pb_loadVideoProgress = new ProgressBar(context);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        this.pb_loadVideoProgress.setLayoutParams(progressParams);
        this.pb_loadVideoProgress.setVisibility(View.GONE);
        addView(this.pb_loadVideoProgress);
    }

    public PelvaDorVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setPlayHandleListener(PlayHandleListener playHandleListener)
    {
        this.playHandleListener = playHandleListener;
    }

    public void setPlayDetail(PlayDetail playDetail)
    {
        this.playDetail = playDetail;
    }

    public boolean getIsPrepared()
    {
        return this.isPrepared;
    }

    /**
     * onPlayStart fires on every call, even when roomId or token is empty; in that case
     * onPlayFaild follows at once and no engine is created.
     */
    public void initVideo(String roomId, String token)
    {
        if (this.playHandleListener != null) {
            this.playHandleListener.onPlayStart();
        }

        if ((!TextUtils.isEmpty(roomId)) && (!TextUtils.isEmpty(token)))
        {
            // Reset so the play button stays inert until the new player reports state 4.
            this.isPrepared = false;
            this.pb_loadVideoProgress.setVisibility(View.VISIBLE);

            LogUtils.debug("初始化视频:roomId=" + roomId);

            this.engine = new PlayerEngine();
            this.engine.init(roomId, token, getContext());
            // Both callbacks post to the main looper before touching views or the player, whatever
            // thread the engine delivers them on.
            this.engine.getVideoInfo(new InitEngineCallback()
            {
                public void onInitSuccess(final PlayerEngine engine)
                {
                    LogUtils.debug("获取视频信息成功-->" + engine.getVideoUrl());
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        public void run()
                        {
                            // onPlaySccuess is sent before the URL is checked, so an empty URL
                            // yields onPlaySccuess followed by onPlayFaild.
                            if (PelvaDorVideoView.this.playHandleListener != null) {
                                PelvaDorVideoView.this.playHandleListener.onPlaySccuess();
                            }

                            String path = engine.getVideoUrl();
                            try
                            {
                                if (!TextUtils.isEmpty(path))
                                {
                                    String userAgent = Util.getUserAgent(MainApplication.getInstance(),
                                        "PelvadorAPP");

                                    // A player from an earlier initVideo is released first.
                                    PelvaDorVideoView.this.releaseMediaPlayer();
                                    PelvaDorVideoView.this.mPelvadorPlayerListener = new PelvadorPlayerListener();
                                    PelvaDorVideoView.this.mMediaPlayer = new PelvadorHlsPlayer(new HlsRendererBuilder(
                                        PelvaDorVideoView.this.getContext(), userAgent,
                                        path));

                                    // The listener is added and the start position set before
                                    // prepare, so no state change from prepare is missed and
                                    // playback begins at playerCurrentPosition (0 on a first
                                    // load).
                                    PelvaDorVideoView.this.mMediaPlayer.addListener(PelvaDorVideoView.this.mPelvadorPlayerListener);
                                    PelvaDorVideoView.this.mMediaPlayer.seekTo(PelvaDorVideoView.this.playerCurrentPosition);
                                    PelvaDorVideoView.this.mMediaPlayer.prepare();

                                    // The surface is taken straight from the holder here, because
                                    // surfaceCreated does nothing.
                                    PelvaDorVideoView.this.mMediaPlayer.setSurface(PelvaDorVideoView.this.surfaceView.getHolder().getSurface());
                                }
                                else
                                {
                                    PelvaDorVideoView.this.pb_loadVideoProgress.setVisibility(View.GONE);
                                    UIUtils.toast("初始化视频失败!");

                                    if (PelvaDorVideoView.this.playHandleListener != null) {
                                        PelvaDorVideoView.this.playHandleListener.onPlayFaild();
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                public void onInitFail(String reason)
                {
                    LogUtils.debug("初始化视频失败了啊--->" + reason);
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        public void run()
                        {
                            PelvaDorVideoView.this.pb_loadVideoProgress.setVisibility(View.GONE);

                            if (PelvaDorVideoView.this.playHandleListener != null) {
                                PelvaDorVideoView.this.playHandleListener.onPlayFaild();
                            }
                        }
                    });
                }
            });

        }
        else if (this.playHandleListener != null) {
            this.playHandleListener.onPlayFaild();
        }
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }

    /**
     * When true, hides the seek bar and both time labels with INVISIBLE, which keeps their space
     * so the rest of the bar does not shift; false shows them again. Playback itself is not
     * touched.
     */
    public void setIsAlive(boolean isAlive)
    {
        if (isAlive)
        {
            this.seekbar.setVisibility(View.INVISIBLE);
            this.tv_progress.setVisibility(View.INVISIBLE);
            this.tv_currentProgress.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.seekbar.setVisibility(View.VISIBLE);
            this.tv_progress.setVisibility(View.VISIBLE);
            this.tv_currentProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Idempotent: nulling the field makes a second call a no-op. The null also lets the click,
     * tick and network paths see that no player exists.
     */
    private void releaseMediaPlayer()
    {
        if (null != this.mMediaPlayer)
        {
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
    }

    /**
     * Releases the player first, then cancels and drops the Timer so no more ticks reach
     * videoHandler, then passes the teardown to the engine. Because the field is nulled, a later
     * startProcessTimer can create a fresh Timer.
     */
    public void onDestory()
    {
        releaseMediaPlayer();

        if (this.processTimer != null)
        {
            this.processTimer.cancel();
            this.processTimer = null;
        }

        if (this.engine != null) {
            this.engine.onActivityDestory();
        }
    }

    /**
     * The type is stored before any checks, so the play button enforces it from now on even if no
     * player exists. NETWORK_TYPE_MOBILE pauses a playing video and switches the button back to its
     * play icon.
     */
    public void onNetworkChanged(int type)
    {
        this.currentNetworkType = type;
        if (type == NETWORK_TYPE_WIFI)
        {
            if ((this.mMediaPlayer != null) && (!this.mMediaPlayer.isPlaying())) {}
        }
        else if (type == NETWORK_TYPE_MOBILE)
        {
            if ((this.mMediaPlayer != null) && (this.mMediaPlayer.isPlaying()))
            {
                this.btn_play.setImageResource(R.drawable.btn_video_play);
                this.mMediaPlayer.pause();
            }
        }
    }

    /**
     * Receives the player's callbacks; initVideo creates one instance per player.
     */
    private class PelvadorPlayerListener
        implements PelvadorHlsPlayer.Listener
    {
        private PelvadorPlayerListener()
        {
        }

        public void onStateChanged(boolean playWhenReady, int playbackState)
        {
            switch (playbackState)
            {
                // State 5 only syncs the play button icon with whether the player is currently
                // playing.
                case 5:
                    PelvaDorVideoView.this.btn_play.setImageResource(PelvaDorVideoView.this.mMediaPlayer.isPlaying() ? R.drawable.btn_video_pause : R.drawable.btn_video_play);
                    break;
                case 4:
                    // State 4 hides the spinner, pins the surface buffer to the view's current
                    // size, reads the duration for the seek bar and total-time label, and starts
                    // the tick Timer. It marks the view prepared last, which unlocks the play
                    // button.
                    PelvaDorVideoView.this.pb_loadVideoProgress.setVisibility(View.GONE);
                    PelvaDorVideoView.this.holder.setFixedSize(PelvaDorVideoView.this.surfaceView.getWidth(), PelvaDorVideoView.this.surfaceView.getHeight());

                    PelvaDorVideoView.this.playerDuration = PelvaDorVideoView.this.mMediaPlayer.getDuration();
                    PelvaDorVideoView.this.playerDurationTimeStr = TimeFormatUtils.converLongTimeToString(PelvaDorVideoView.this.playerDuration);

                    // The duration is cast to int for the SeekBar, and ticks set progress with the
                    // same cast, so both stay on one scale.
                    PelvaDorVideoView.this.seekbar.setMax((int)PelvaDorVideoView.this.playerDuration);
                    PelvaDorVideoView.this.startProcessTimer();
                    PelvaDorVideoView.this.isPrepared = true;
                    break;
            }
        }

        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
        {
        }

        /**
         * After the release, mMediaPlayer is null. Ticks then skip the progress update, and the
         * play button shows the init-failure toast until initVideo runs again.
         */
        public void onError(Exception e)
        {
            PelvaDorVideoView.this.releaseMediaPlayer();

            e.printStackTrace();
        }
    }

    /**
     * Schedules message 0 on videoHandler every 1000 ms, the first after 1000 ms. The Timer is
     * created lazily because onDestory cancels it and nulls it, and a cancelled Timer cannot take
     * new tasks. A running Timer already ticks for whichever player is current, so a later ready
     * state schedules nothing more.
     */
    private void startProcessTimer()
    {
        if (this.processTimer != null) {
            return;
        }
        this.processTimer = new Timer();
        this.processTimer.schedule(new TimerTask()
        {
            public void run()
            {
                PelvaDorVideoView.this.videoHandler.sendEmptyMessage(0);
            }
        }, 1000L, 1000L);
    }

    /**
     * Gate set by setEnable. It starts false, so the play button only shows a toast until the host
     * enables it.
     */
    private boolean enable = false;
    /**
     * Checks run in a fixed order: engine, enable flag, resolved URL, player, prepared state,
     * network type. The first failing check ends the click; only the enable, player and network
     * checks show a toast.
     */
    View.OnClickListener btnPlayClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (PelvaDorVideoView.this.engine == null){
                return;
            }

            if (!enable) {
                UIUtils.toast("您还没有报名!");

                return;
            }

            if (PelvaDorVideoView.this.engine.getVideoUrl() == null){
                return;
            }

            if (PelvaDorVideoView.this.mMediaPlayer == null)
            {
                UIUtils.toast("初始化视频失败!");
                return;
            }

            if (!PelvaDorVideoView.this.isPrepared) {
                return;
            }
            // Any type other than NETWORK_TYPE_WIFI blocks both play and pause; only a toast is shown.
            if (PelvaDorVideoView.this.currentNetworkType != NETWORK_TYPE_WIFI)
            {
                UIUtils.toast("请在WIFI模式下观看!");
            }
            else
            {
                if (PelvaDorVideoView.this.mMediaPlayer.isPlaying())
                {
                    // Pausing uses setPlayWhenReady(false) while resuming uses start(). The icon
                    // is set directly here, and a later state 5 callback resyncs it from
                    // isPlaying.
                    PelvaDorVideoView.this.mMediaPlayer.setPlayWhenReady(false);
                    PelvaDorVideoView.this.btn_play.setImageResource(R.drawable.btn_video_play);
                    PelvaDorVideoView.this.isPause = true;
                } else {
                    PelvaDorVideoView.this.mMediaPlayer.start();
                    PelvaDorVideoView.this.btn_play.setImageResource(R.drawable.btn_video_pause);
                    PelvaDorVideoView.this.isPause = false;
                }
            }
        }
    };

    /**
     * Only flips between the two modes; all state changes happen in toFullScreenMode and
     * toNotFullScreenMode.
     */
    View.OnClickListener btnFullScreenClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (PelvaDorVideoView.this.isFullScreen) {
                PelvaDorVideoView.this.toNotFullScreenMode();
            } else {
                PelvaDorVideoView.this.toFullScreenMode();
            }
        }
    };

    private View.OnClickListener btnTitleBackClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (PelvaDorVideoView.this.playHandleListener != null) {
                PelvaDorVideoView.this.playHandleListener.onBackClick();
            }
        }
    };

    private View btn_title_back;
    private View btn_title_full_back;
    private View btn_share;
    private View btn_full_share;

    View.OnClickListener btnShareClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (PelvaDorVideoView.this.playHandleListener != null) {
                PelvaDorVideoView.this.playHandleListener.onShareClick();
            }
        }
    };

    /**
     * Full-screen back leaves full screen within the view. toNotFullScreenMode still sends
     * onClickFullScreen(false), but onBackClick is not called.
     */
    private View.OnClickListener btnTitleFullBackClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            PelvaDorVideoView.this.toNotFullScreenMode();
        }
    };

    /**
     * Setting the countdown to -1 stops the tick from hiding the bars, and showViewController
     * restores bars that may have been hidden in full screen. The method changes no size itself;
     * the host learns of the switch through onClickFullScreen.
     */
    private void toNotFullScreenMode()
    {
        this.isFullScreen = false;

        if (this.playHandleListener != null) {
            this.playHandleListener.onClickFullScreen(this.isFullScreen);
        }
        this.showVideoControllerCountdown = -1;

        this.layout_fullScreenBack.setVisibility(View.GONE);
        this.btn_title_back.setVisibility(View.VISIBLE);
        this.btn_share.setVisibility(View.VISIBLE);

        showViewController();
    }

    /**
     * Starting the countdown at SHOW_VIDEO_CONTROLLER_TIME makes the bars hide after that many
     * ticks if the video is playing. The listener is notified before the views change.
     */
    private void toFullScreenMode()
    {
        this.isFullScreen = true;

        if (this.playHandleListener != null) {
            this.playHandleListener.onClickFullScreen(this.isFullScreen);
        }
        this.showVideoControllerCountdown = SHOW_VIDEO_CONTROLLER_TIME;

        this.layout_fullScreenBack.setVisibility(View.VISIBLE);
        this.btn_title_back.setVisibility(View.GONE);
        this.btn_share.setVisibility(View.GONE);

        showViewController();
    }

    private void showViewController()
    {
        this.layoutVideoController.setVisibility(View.VISIBLE);
        this.backLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called only from the tick handler, and only while in full screen with the player playing.
     */
    private void hideViewController()
    {
        this.layoutVideoController.setVisibility(View.GONE);
        this.backLayout.setVisibility(View.GONE);
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the view. Timer ticks from the Timer's own thread are funnelled here, so view and
     * player access happens on that looper.
     */
    Handler videoHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // Progress moves only while playing. When paused, the labels keep their last
                    // values and playerCurrentPosition keeps the resume point.
                    if ((PelvaDorVideoView.this.seekbar != null) && (PelvaDorVideoView.this.mMediaPlayer != null) && (PelvaDorVideoView.this.mMediaPlayer.isPlaying()))
                    {
                        PelvaDorVideoView.this.playerCurrentPosition = PelvaDorVideoView.this.mMediaPlayer.getCurrentPosition();
                        PelvaDorVideoView.this.seekbar.setProgress((int)PelvaDorVideoView.this.playerCurrentPosition);

                        String playerCurrentPositionStr = TimeFormatUtils.converLongTimeToString(PelvaDorVideoView.this.playerCurrentPosition);
                        PelvaDorVideoView.this.tv_currentProgress.setText(playerCurrentPositionStr);
                        PelvaDorVideoView.this.tv_progress.setText(PelvaDorVideoView.this.playerDurationTimeStr);
                    }
                    // The countdown runs whether or not the video plays, but the bars hide only if
                    // it reaches 0 while in full screen and playing. For example, entering full
                    // screen sets 7; after seven ticks it is 0. If the video was paused at that
                    // tick, the bars stay up until a tap sets 7 again, because 0 is no longer
                    // above 0. Nothing counts down before state 4, since the Timer starts there.
                    if (PelvaDorVideoView.this.showVideoControllerCountdown > 0)
                    {
                        PelvaDorVideoView.this.showVideoControllerCountdown -= 1;
                        if ((PelvaDorVideoView.this.showVideoControllerCountdown == 0) && (PelvaDorVideoView.this.isFullScreen) && (PelvaDorVideoView.this.mMediaPlayer != null) && (PelvaDorVideoView.this.mMediaPlayer.isPlaying()))
                        {
                            PelvaDorVideoView.this.hideViewController();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Host callbacks. onPlayStart fires on each initVideo call and onPlaySccuess when the engine
     * returns video info. onPlayFaild follows empty arguments, an engine failure or an empty URL.
     * onClickFullScreen reports the new mode, while onBackClick and onShareClick forward top-bar
     * taps.
     */
    public static interface PlayHandleListener
    {
        public abstract void onClickFullScreen(boolean isFullScreen);

        public abstract void onBackClick();

        public abstract void onShareClick();

        public abstract void onPlayStart();

        public abstract void onPlaySccuess();

        public abstract void onPlayFaild();
    }

    public void setEnable(boolean enable ){
        this.enable = enable;
    }
}
