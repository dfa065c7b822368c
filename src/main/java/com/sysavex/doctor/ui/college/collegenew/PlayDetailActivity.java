/*
 * Shows one play session's details and its embedded video player, in old-playback or live mode as
 * chosen by the play_type extra. onCreate reads the id and mode, then initView binds the views,
 * adds PlayIntroduceFragment, subscribes to login changes and registers a connectivity receiver;
 * onDestroy undoes both registrations. Header data comes from loadData, which runs only from that
 * receiver or from the login callbacks. loadData fills playDetailData, which registration, sharing
 * and the play checks read later. The video is enabled only for a logged-in user, inside the
 * session's start/end window, on Wi-Fi; the player's callbacks drive full-screen switching and
 * sharing.
 */
package com.sysavex.doctor.ui.college.collegenew;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.AuthStateChangedListener;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.controller.UmengManager;
import com.sysavex.doctor.model.Constant;
import com.sysavex.doctor.model.Introduce;
import com.sysavex.doctor.model.PlayDetail;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.ui.account.LoginActivity;
import com.sysavex.doctor.ui.account.RegisterActivity;
import com.sysavex.doctor.ui.college.PlayIntroduceFragment;
import com.sysavex.doctor.ui.college.PelvaDorVideoView;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.sysavex.doctor.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Calendar;

public class PlayDetailActivity extends FragmentActivity implements AuthStateChangedListener,
        PelvaDorVideoView.PlayHandleListener, View.OnClickListener {

    //数据
    private CourseController courseController = CourseController.getInstance();
    private AccountController accountController = AccountController.getInstance();
    private View layout_main;
    private PelvaDorVideoView videoView;
    private FrameLayout videoContainer;
    private LinearLayout ll_old_show;
    private LinearLayout ll_vip;
    private TextView tv_title;
    private TextView tv_name;
    private TextView tv_education;
    private TextView tv_hospital;
    private TextView tv_department;
    private TextView tv_person_num;
    private TextView tv_noAliveNote;
    private TextView tv_time;
    private ImageView iv_register_name;
    private int id;
    /**
     * Replaced by each successful loadData. Until then it is the empty PlayDetail created in
     * initView, and its fields are what onClick, play and onShareClick read.
     */
    private PlayDetail playDetailData;
    private int type;
    private boolean isOldPlay;
    private PlayIntroduceFragment introduceFragment;
    private Drawable saveDrawable;
    private Drawable unSaveDrawable;
    private Drawable goodDrawable;
    private Drawable unGoodDrawable;
    /**
     * Height of the video container in window mode, 210 dp converted to pixels; leaving full
     * screen restores this height.
     */
    private int windowModeVideoHeight = UIUtils.dp2px(210.0F);
    /**
     * Starts false and is set only by networkChangedReceiver, so the video is not initialised
     * until a broadcast reports a connected Wi-Fi network.
     */
    private boolean is_wifi;
    private boolean is_network;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_detail2);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent; the same id goes to the fragment, the detail
        // request and registration.
        id = intent.getIntExtra("id", 0);
        // 4 为旧版播放
        type = intent.getIntExtra("play_type", Constant.OLD);
        // A missing play_type defaults to OLD, so it opens in old-playback mode; every other value
        // is treated as live.
        if (type == Constant.OLD) {
            isOldPlay = true;
        } else {
            isOldPlay = false;
        }
        // Must come after id and mode are read, since initView hands both to PlayIntroduceFragment
        // and loginStatue branches on isOldPlay.
        initView();

    }

    private void initView() {
        saveDrawable = getResources().getDrawable(R.drawable.ic_saved);
        saveDrawable.setBounds(0, 0, saveDrawable.getMinimumWidth(),
                saveDrawable.getMinimumHeight());

        unSaveDrawable = getResources().getDrawable(R.drawable.ic_save);
        unSaveDrawable.setBounds(0, 0, unSaveDrawable.getMinimumWidth(),
                unSaveDrawable.getMinimumHeight());
        // 点赞图标
        goodDrawable = getResources().getDrawable(R.drawable.ic_gooded);
        goodDrawable.setBounds(0, 0, goodDrawable.getMinimumWidth(),
                goodDrawable.getMinimumHeight());
        unGoodDrawable = getResources().getDrawable(R.drawable.ic_good);
        unGoodDrawable.setBounds(0, 0, unGoodDrawable.getMinimumWidth(),
                unGoodDrawable.getMinimumHeight());

        ll_vip = (LinearLayout) findViewById(R.id.ll_vip);

        playDetailData = new PlayDetail();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_education = (TextView) findViewById(R.id.tv_education);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_person_num = (TextView) findViewById(R.id.tv_person_num);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_noAliveNote = (TextView) findViewById(R.id.tv_no_play);
        iv_register_name = (ImageView) findViewById(R.id.iv_register);
        iv_register_name.setVisibility(View.VISIBLE);
        iv_register_name.setOnClickListener(this);
        // The fragment gets the id and mode when it is created; its Introduce is read later when
        // sharing.
        introduceFragment = PlayIntroduceFragment.getInstance(id, isOldPlay);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_introduce, introduceFragment).commit();

        // 注册登录状态改变监听
        accountController.addAuthStateChangedListener(this);

        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.ll_old_show).setVisibility(View.GONE);
        // Sets the login-dependent panels before any data has loaded; the auth callbacks call it
        // again on every login change.
        loginStatue();

        // 设置初始屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        layout_main = findViewById(R.id.layout_main);

        videoContainer = (FrameLayout) findViewById(R.id.videoContainer);
        videoView = (PelvaDorVideoView) videoContainer.findViewById(R.id.videoView);
        // Starts in window mode with the container at windowModeVideoHeight; onClickFullScreen
        // switches between this height and MATCH_PARENT.
        videoContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                windowModeVideoHeight));
        videoView.setPlayHandleListener(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering here is what starts data loading, because the receiver calls loadData;
        // loadData is not called from onCreate.
        registerReceiver(networkChangedReceiver, mFilter);
    }

    /**
     * Only live mode (isOldPlay false) is adjusted; in old-playback mode the views keep their
     * layout state. In live mode the login panel ll_login is shown only while logged out.
     */
    private void loginStatue() {
        if (!isOldPlay) {

            ll_vip.setVisibility(View.INVISIBLE);
            iv_register_name.setVisibility(View.VISIBLE);
            tv_time.setTextColor(getResources().getColor(R.color.blue));
            tv_noAliveNote.setVisibility(View.INVISIBLE);
            if (accountController.isLogin()) {
                findViewById(R.id.ll_login).setVisibility(View.GONE);
                tv_noAliveNote.setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.ll_login).setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the two registrations made in initView, so neither the receiver nor the auth
        // listener reaches this activity after it is destroyed.
        unregisterReceiver(networkChangedReceiver);
        // 取消注册登录状态改变监听
        accountController.removeAuthStateChangedListener(this);
        if (videoView != null) {
            videoView.onDestory();
        }
    }

    /**
     * Fills the header from the server. The video is initialised only when logged in, the current
     * time is inside the session window, and is_wifi is set; logged out, it is disabled.
     */
    private void loadData() {

        courseController.playDetail(id, isOldPlay, new TaskListener<PlayDetail>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(PlayDetail playDetail) {
                // A null result leaves the previous playDetailData and the views unchanged.
                if (playDetail != null) {
                    playDetailData = playDetail;
                    tv_title.setText(playDetailData.title);
                    tv_time.setText(TimeFormatUtils.simpleTimeFormatPlay(
                            playDetailData.start_time, playDetailData.end_time));
                    tv_name.setText(playDetailData.lecturer_name);
                    tv_education.setText(playDetailData.occupation);
                    tv_hospital.setText(playDetailData.hospital);
                    tv_department.setText(playDetailData.department);

                    // register serves both as a flag and as a count here. 0 picks the unregistered
                    // icon and shows "0已报名"; any other value picks the registered icon and is
                    // printed as the count, so 1 gives "1已报名".
                    if (playDetailData.register == 0) {
                        iv_register_name.setImageResource(R.drawable.ic_register);
                    } else {
                        iv_register_name.setImageResource(R.drawable.ic_registered_name);
                    }
                    tv_person_num.setText(playDetailData.register + "已报名");

                    // Live mode is the opposite of old playback. The player receives the whole
                    // detail before the checks below decide whether to start it.
                    videoView.setIsAlive(!isOldPlay);
                    videoView.setPlayDetail(playDetail);
                    if (accountController.isLogin()) {
                        // Outside the time window the note is shown. Inside it the note is hidden,
                        // even when is_wifi is false and the video is not initialised.
                        if (nowIsPlay(playDetailData.start_time, playDetailData.end_time)) {
                            if (is_wifi) {
                                videoView.setEnable(true);
                                videoView.initVideo(playDetailData.webinar_id, playDetailData
                                        .vall_token);
                                LogUtils.d("直播", "直播初始化");
                            }
                            tv_noAliveNote.setVisibility(View.GONE);
                        } else {
                            tv_noAliveNote.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // When logged out, the player is disabled whatever the time or network.
                        videoView.setEnable(false);
                    }
                }
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                // Failures are only logged; the header keeps its previous values.
                LogUtils.d("直播详情", reason);
            }

            @Override
            public void onTaskFinish() {

            }
        });
    }

    /**
     * Repeats the time-window and Wi-Fi checks of loadData without the login check, and also hides
     * ll_vip when inside the window.
     */
    public void play() {

        if (nowIsPlay(playDetailData.start_time, playDetailData.end_time)) {
            if (is_wifi) {
                videoView.setEnable(true);
                videoView.initVideo(playDetailData.webinar_id, playDetailData.vall_token);
                LogUtils.d("直播", "直播初始化");
            }
            tv_noAliveNote.setVisibility(View.GONE);
            ll_vip.setVisibility(View.INVISIBLE);
        } else {
            tv_noAliveNote.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Compares the current Unix time in seconds with the session bounds, and both bounds are
     * exclusive. For start 1000 and end 2000, now 1500 gives true, while now 1000 or now 2000
     * gives false.
     */
    private boolean nowIsPlay(int startTime, int stopTime) {
        boolean isPlay = false;
        try {
            Calendar calendar = Calendar.getInstance();
            // Milliseconds divided by 1000 give seconds, narrowed to int to match the int bounds.
            int now = (int) (calendar.getTimeInMillis() / 1000);
            if (now > startTime && now < stopTime) {
                isPlay = true;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return isPlay;
    }

    /**
     * On success it marks the session as registered locally, so a second tap shows a toast instead
     * of sending another request. It also reports RESULT_OK to a caller waiting for a result and
     * enables the player; on failure the player is disabled.
     */
    private void registerName(int id) {
        courseController.registerName(id, new TaskListener<String>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(String s) {
                UIUtils.toast(s);
                Drawable registered_name = getResources().getDrawable(
                        R.drawable.ic_registered_name);
                iv_register_name.setImageDrawable(registered_name);
                playDetailData.register = 1;
                setResult(Activity.RESULT_OK);
                videoView.setEnable(true);
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                UIUtils.toast(reason);
                videoView.setEnable(false);
            }

            @Override
            public void onTaskFinish() {

            }
        });

    }

    @Override
    public void onClick(View v) {
        int v_id = v.getId();
        Intent intent;
        switch (v_id) {
            case R.id.tv_register:
                intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            // Registration needs a login and a register value of 0; otherwise only a toast is
            // shown.
            case R.id.iv_register:
                if (accountController.isLogin()) {
                    if (playDetailData.register == 0) {
                        registerName(id);
                    } else {
                        UIUtils.toast("您已经报名");
                    }
                } else {
                    UIUtils.toast("请登录");
                }
                break;
            case R.id.tv_login:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Each auth change re-applies the login panels and reloads the detail, so the video enablement
     * in loadData follows the new login state.
     */
    @Override
    public void onLogin(User user) {
        loginStatue();
        loadData();
    }

    @Override
    public void onLogut() {
        loginStatue();
        loadData();
    }

    @Override
    public void onUserRefresh(User user) {
        loginStatue();
        loadData();
    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlaySccuess() {

    }

    @Override
    public void onPlayFaild() {

    }

    @Override
    public void onBackClick() {
        // Releases the player before closing the screen.
        videoView.onDestory();
        finish();
    }

    /**
     * Shares the title, a description and the url with an image. With live_img set, the image is
     * loaded into a throwaway ImageView, and sharing happens in onLoadingComplete using the
     * fragment's Introduce description. Without live_img, the launcher icon and
     * playDetailData.descriptions are used directly.
     */
    @Override
    public void onShareClick() {
        LogUtils.d("分享", "点击了");
        ImageLoader imageLoader = ImageLoadHelper.getImageLoader();
        DisplayImageOptions options = ImageLoadHelper.createPastPlayImageOptions();
        final ImageView imageView = new ImageView(this);
        if(!TextUtils.isEmpty(playDetailData.live_img)){
            LogUtils.d("分享", playDetailData.live_img);
            imageLoader.displayImage(playDetailData.live_img, imageView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    LogUtils.d("分享", "开始");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    UIUtils.toast("失败");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    UmengManager umengManager = new UmengManager(PlayDetailActivity.this);
                    Introduce introduce = introduceFragment.getIntroduce();
                    LogUtils.d("分享", (introduce != null ? introduce.descriptions : null) + "9999999999");
                    // Sharing goes ahead only when the fragment has an Introduce with non-empty
                    // descriptions and the title is non-empty; otherwise a toast reports empty
                    // data.
                    if(introduce != null && !TextUtils.isEmpty(introduce.descriptions)
                            && !TextUtils.isEmpty(playDetailData.title)){
                        umengManager.oneKeyShare(playDetailData.title, introduce.descriptions, playDetailData.url, loadedImage);
                    }else{
                        UIUtils.toast("数据空，不可分享");
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }else{
            UIUtils.toast("分享的图片为空");
            UmengManager umengManager = new UmengManager(this);
            // This fallback path shares even when the title or descriptions are empty, unlike the
            // image path.
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);

            umengManager.oneKeyShare(playDetailData.title, playDetailData.descriptions, playDetailData.url, drawable.getBitmap());
        }

    }

    @Override
    public void onClickFullScreen(boolean isFullScreen) {
        // Entering full screen switches to landscape, sets the fullscreen window flag, makes the
        // container fill the screen and hides layout_main, so only the video shows.
        if (isFullScreen) {
            // 设置全屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            layout_main.setVisibility(View.GONE);
        } else {
            // 取消全屏显示
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The setFlags call above uses FLAG_FULLSCREEN as its mask, so it only clears that bit
            // and does not set FLAG_FORCE_NOT_FULLSCREEN. The screen then returns to portrait, the
            // container goes back to windowModeVideoHeight and layout_main is shown again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoContainer.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, windowModeVideoHeight));
            layout_main.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 全屏模式

        } else {
            // 竖屏模式
        }
    }

    /**
     * is_wifi follows whether Wi-Fi is connected while Wi-Fi is available, and becomes false when
     * Wi-Fi is unavailable and mobile is connected; otherwise it keeps its last value. Any active
     * network triggers loadData.
     */
    public BroadcastReceiver networkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo;
            NetworkInfo wifi_networkInfo;
            NetworkInfo mobile_networkInfo;
            if (intent.getAction()
                    .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = mConnectivityManager.getActiveNetworkInfo();
                // With no active network, only is_network is cleared and no reload happens.
                if (networkInfo != null) {
                    wifi_networkInfo = mConnectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    // Wi-Fi is checked first, and mobile only when Wi-Fi is missing or
                    // unavailable. For example, Wi-Fi that is available but not connected sets
                    // is_wifi to false without looking at mobile.
                    if (wifi_networkInfo != null && wifi_networkInfo.isAvailable()) {
                        is_wifi = wifi_networkInfo.isConnected();
                    } else {
                        mobile_networkInfo = mConnectivityManager
                                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if (mobile_networkInfo != null && mobile_networkInfo.isAvailable()) {
                            if (mobile_networkInfo.isConnected()) {
                                is_wifi = false;
                            }
                        }
                    }
                    // Each broadcast with an active network starts a fresh detail load, which
                    // reads the updated is_wifi when deciding whether to start the video.
                    loadData();
                } else {
                    is_network = false;
                }
            }
        }
    };

    /**
     * Lets the touch reach its views first. Then, when the finger lifts, it closes the soft
     * keyboard if the focused view is an EditText and the lift point lies outside it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (ev.getEdgeFlags() != 654321) {
                View v = getCurrentFocus();
                if (isShouldHideInput(v, ev)) hideSoftInput(v.getWindowToken());
            }

        }
        return result;
    }

    /**
     * Returns true only for a focused EditText touched outside its bounds, using strict
     * comparisons. For a field at left 10 with width 100, right is 110, so a lift at x 110 counts
     * as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0,};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // 保留点击EditText的事件
            return !(event.getRawX() > left && event.getRawX() < right && event.getRawY() > top && event.getRawY() < bottom);
        }

        return false;
    }

    private void hideSoftInput(IBinder token) {
        // Without a token there is no window to hide the keyboard from, so the call is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
