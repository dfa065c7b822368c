/*
 * Shows one lecture video, either a past playback or a coming one, together with its details, like
 * and favorite toggles, registration, sharing and a login prompt. onCreate reads the lecture id
 * and play type and builds the views. Registering the connectivity receiver then leads to the
 * first loadData, which fetches a PlayDetail through CourseController, fills the views, opens a
 * one-item playlist in the VDVideoView and may start playback. playDetailData is the shared state
 * that every click handler reads and that the toggles write back to. Login changes from
 * AccountController re-run loginStatue and loadData, and each activity lifecycle step is passed on
 * to the video view.
 */
package com.sysavex.doctor.ui.college;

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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.sysavex.doctor.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.sinavideo.sdk.VDVideoExtListeners;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.data.VDVideoInfo;
import com.sina.sinavideo.sdk.data.VDVideoListInfo;
import com.sina.sinavideo.sdk.widgets.VDVideoPlaySeekBar;
import com.sina.sinavideo.sdk.widgets.playlist.VDVideoPlayListView;

/**
 * Acts as its own listener for auth changes, view clicks, video completion and playlist clicks, so
 * the registrations in initView all point back to this instance. onDestroy must undo the auth and
 * receiver registrations.
 */
public class HistoryVideoActivity extends FragmentActivity implements
        AuthStateChangedListener, View.OnClickListener,
        VDVideoExtListeners.OnVDVideoCompletionListener, VDVideoExtListeners.OnVDVideoPlaylistListener {

    /**
     * Detail labels filled by loadData. rb_good and rb_save are TextViews whose left drawable and
     * text show the like and favorite state.
     */
    private TextView tv_title, tv_time, tv_name, tv_education, tv_hospital,
            tv_department, tv_person_num, rb_good, rb_save,tv_person_num_old;
    private ImageView iv_register_name, btn_share,btn_full_share,btn_title_back;
    /**
     * id identifies the lecture for every request made here. type is the raw play_type extra and
     * is read only in onCreate to set isOldPlay.
     */
    private int id, type;
    private boolean isOldPlay = false;
    private CourseController courseController = CourseController.getInstance();
    private LinearLayout ll_vip, ll_old_show;
    /**
     * Holds the last fetched details. It starts as an empty PlayDetail, so click handlers and the
     * receiver can read its fields before any load. Its null title marks that no load has
     * succeeded yet.
     */
    private PlayDetail playDetailData;
    private VDVideoView videoView;
    private PlayIntroduceFragment introduceFragment;
    private VDVideoPlaySeekBar videoPlaySeekBar, full_videoPlaySeekBar;
    private AccountController accountController = AccountController
            .getInstance();
    /**
     * Icons for the like and favorite toggles. They are given bounds once in initView and reused
     * each time a state flips.
     */
    private Drawable saveDrawable, unSaveDrawable, goodDrawable, unGoodDrawable;
    /**
     * Player buttons that registerName enables on success and disables on failure.
     */
    private View playerBtn1, playerBtn2;
    /**
     * Reads the lecture id (0 when absent) and the play type from the launching intent before
     * building the views, because initView creates the introduction fragment with these values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_video);
        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        type = intent.getIntExtra("play_type", Constant.OLD);
        // The play_type extra defaults to OLD. A missing extra therefore counts as a past
        // playback, and any other value counts as a new one.
        if (type == Constant.OLD) {
            isOldPlay = true;
        } else {
            isOldPlay = false;
        }
        initView();

    }

    /**
     * Finds and wires the views and adds the introduction fragment. It ends by registering the
     * connectivity receiver, whose broadcast triggers the first load.
     */
    private void initView() {
        // video
        videoView = (VDVideoView) findViewById(R.id.videoView);
        videoView
                .setVDVideoViewContainer((ViewGroup) videoView.getParent());
        videoView.setPlaylistListener(HistoryVideoActivity.this);
        videoView.setCompletionListener(HistoryVideoActivity.this);
        playerBtn1 = findViewById(R.id.playerBtn1);
        playerBtn2 = findViewById(R.id.playerBtn2);
        videoPlaySeekBar = (VDVideoPlaySeekBar) findViewById(R.id.playerseek2);
        full_videoPlaySeekBar = (VDVideoPlaySeekBar) findViewById(R.id.pull_playerseek2);
        btn_full_share = (ImageView)this.findViewById(R.id.btn_full_share);
        btn_full_share.setOnClickListener(this);
        ll_vip = (LinearLayout) findViewById(R.id.ll_vip);
        // setCompoundDrawables only draws a drawable whose bounds are already set. Each of these
        // four icons therefore gets bounds from its minimum size here; without this the toggles
        // would show no icon.
        saveDrawable = getResources().getDrawable(R.drawable.ic_saved);
        saveDrawable.setBounds(0, 0, saveDrawable.getMinimumWidth(), saveDrawable
                .getMinimumHeight());
        unSaveDrawable = getResources().getDrawable(R.drawable.ic_save);
        unSaveDrawable.setBounds(0, 0, unSaveDrawable.getMinimumWidth(),
                unSaveDrawable.getMinimumHeight());
        goodDrawable = getResources().getDrawable(R.drawable.ic_gooded);
        goodDrawable.setBounds(0, 0, goodDrawable.getMinimumWidth(), goodDrawable
                .getMinimumHeight());
        unGoodDrawable = getResources().getDrawable(R.drawable.ic_good);
        unGoodDrawable.setBounds(0, 0, unGoodDrawable.getMinimumWidth(),
                unGoodDrawable.getMinimumHeight());
        ll_old_show = (LinearLayout) findViewById(R.id.ll_old_show);
        tv_person_num_old = (TextView) findViewById(R.id.tv_learning_number);
        // Set before any handler can fire, so onClick and the receiver's title check always find
        // an object to read.
        playDetailData = new PlayDetail();
        btn_share = (ImageView) this
                .findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_education = (TextView) findViewById(R.id.tv_education);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_person_num = (TextView) findViewById(R.id.tv_person_num);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_register_name = (ImageView) findViewById(R.id.iv_register);
        iv_register_name.setVisibility(View.VISIBLE);
        iv_register_name.setOnClickListener(this);
        rb_good = (TextView) findViewById(R.id.rb_good);
        rb_good.setOnClickListener(this);
        rb_save = (TextView) findViewById(R.id.rb_save);
        rb_save.setOnClickListener(this);
        // The fragment is created with the same id and isOldPlay as this activity. The share
        // handlers later read its introduction through introduceFragment.getIntroduce().
        introduceFragment = PlayIntroduceFragment.getInstance(id,isOldPlay);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_introduce, introduceFragment).commit();
        // Paired with removeAuthStateChangedListener in onDestroy. Until then onLogin, onLogut and
        // onUserRefresh call back into this activity.
        accountController.addAuthStateChangedListener(this);
        btn_title_back = (ImageView) findViewById(R.id.btn_title_back);
        // Runs before any details have arrived, so the course_type check inside sees the empty
        // PlayDetail. The auth callbacks run it again later.
        loginStatue();
        // The screen starts in portrait; onConfigurationChanged adjusts the layout when the
        // orientation becomes landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        findViewById(R.id.btn_title_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Registered here and unregistered in onDestroy. Connectivity broadcasts drive loading, as
        // described in the receiver below.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangedReceiver, mFilter);
    }


    /**
     * Sets the layout for the play kind and the login state. Past playbacks show ll_old_show and
     * an old-time icon on tv_time and hide the register button; coming ones show the register
     * button with a blue time. The VIP notice is shown only to a logged-in user whose user_type is
     * 0, on a course whose course_type is 1. Logged-out users see the login bar, and its register
     * and login links get their click listener here.
     */
    private void loginStatue() {
        if (!isOldPlay) {
            iv_register_name.setVisibility(View.VISIBLE);
            ll_old_show.setVisibility(View.GONE);
            tv_time.setTextColor(getResources().getColor(R.color.blue));
            LogUtils.d("old", "预告");
        } else {
            ll_old_show.setVisibility(View.VISIBLE);
            iv_register_name.setVisibility(View.GONE);
            Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_old_time);
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            tv_time.setCompoundDrawables(rightDrawable, null, null, null);
            tv_time.setTextColor(getResources().getColor(R.color.play_content_9));
            LogUtils.d("old", "往期");
        }
        // Reset on every call, so a change of user type doesn't leave a stale notice on screen.
        ll_vip.setVisibility(View.INVISIBLE);
        if (accountController.isLogin()) {
            findViewById(R.id.ll_login).setVisibility(View.GONE);
            LogUtils.d("old", "登录");
            if (playDetailData != null){
            	if (playDetailData.course_type == 1) {
            		if (accountController.getCurrentLoginUser().user_type == 0){
            			ll_vip.setVisibility(View.VISIBLE);
            		}
            	}
            }

        } else {
            findViewById(R.id.ll_login).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_register).setOnClickListener(this);
            findViewById(R.id.tv_login).setOnClickListener(this);
            LogUtils.d("old", "没有登录");
        }


    }

    /**
     * The start, resume, pause and stop callbacks each pass the same step on to the video view
     * after the framework call.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (videoView != null) {
            videoView.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.onStop();
        }
    }

    /**
     * Undoes both registrations made in initView, then stops and releases the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkChangedReceiver);
        accountController.removeAuthStateChangedListener(this);
        if (videoView != null) {
            videoView.stop();
            videoView.release(false);
        }
    }

    /**
     * Fetches the details for id and the play kind, then renders them. On success it stores the
     * result in playDetailData, fills the labels and toggle states, builds a one-entry playlist
     * from title, lecturer_id and fileurl, and opens it. Playback starts only for a logged-in
     * user, and when playback_type is 1 it also needs user_type 1. For example, playback_type 1
     * with user_type 0 opens the video but leaves it unplayed behind the VIP notice. A null result
     * or a failure changes nothing except a log line.
     */
    private void loadData() {
        courseController.playDetail(id, isOldPlay,
                new TaskListener<PlayDetail>() {

                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void onTaskSuccess(PlayDetail t) {
                        if (t != null) {
                            playDetailData = t;
                            tv_title.setText(playDetailData.title);
                            tv_time.setText(TimeFormatUtils.simpleTimeFormatPlay(
                                    playDetailData.start_time, playDetailData.end_time));
                            tv_name.setText(playDetailData.lecturer_name);
                            tv_education.setText(playDetailData.occupation);
                            tv_hospital.setText(playDetailData.hospital);
                            tv_department.setText(playDetailData.department);
                            // register is read as a flag here and in the register click, and
                            // printed as the number before the registered label below. A value of
                            // 0 gets the register icon and any other value gets the registered
                            // one.
                            if (playDetailData.register == 0) {
                                iv_register_name
                                        .setImageResource(R.drawable.ic_register);
                            } else {
                                iv_register_name
                                        .setImageResource(R.drawable.ic_registered_name);
                            }

                            if (t.gstatus == 1) {
                                rb_good.setCompoundDrawables(goodDrawable, null, null,
                                        null);
                            } else {
                                rb_good.setCompoundDrawables(unGoodDrawable, null, null,
                                        null);
                            }
                            // gcnt is printed as a plain number; good() changes it by one on each
                            // successful toggle.
                            rb_good.setText(t.gcnt+"");
                            if (t.kstatus == 1) {
                                rb_save.setCompoundDrawables(saveDrawable, null, null,
                                        null);
                                rb_save.setText("已收藏");
                            } else {
                                rb_save.setCompoundDrawables(unSaveDrawable, null,
                                        null, null);
                                rb_save.setText("未收藏");
                            }
                            // Past and coming layouts use different count labels, matching the
                            // block that loginStatue made visible.
                            if (isOldPlay) {
                                tv_person_num_old.setText(playDetailData.register+"已报名");
                            } else {
                                tv_person_num.setText(playDetailData.register+"已报名");
                            }
                            // The playlist holds just this one video, so play(0) in playInitData
                            // and the playlist click both address this entry.
                            VDVideoListInfo mListInfo = new VDVideoListInfo();
                            VDVideoInfo info = new VDVideoInfo();
                            info.mTitle = playDetailData.title;
                            info.mVideoId = playDetailData.lecturer_id;
                            info.mPlayUrl = playDetailData.fileurl;
                            info.isFirst = false;
                            mListInfo.addVideoInfo(info);

                            //get playlist and set data
                            VDVideoPlayListView playlistView = (VDVideoPlayListView) findViewById(
                                    R.id.play_list_view);
                            // The layout may lack a playlist view, so the list is only handed over
                            // when one is found.
                            if (playlistView != null) {
                                playlistView.onVideoList(mListInfo);
                            }
                            videoView.open(HistoryVideoActivity.this, mListInfo);
                            if (accountController.isLogin()) {

                                if (t.playback_type == 1) {
                                    ll_vip.setVisibility(View.INVISIBLE);
                                    if (accountController.getCurrentLoginUser().user_type == 1){
                                        playInitData();
                                    }else {
                                        ll_vip.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    playInitData();
                                }
                            }

                        }
                    }

                    @Override
                    public void onTaskFaild(int error_code, String msg) {
                        LogUtils.d("直播详情", msg);
                    }

                    @Override
                    public void onTaskFinish() {
                    }
                });
    }

    /**
     * Routes clicks from every view given this listener. The two share buttons behave the same
     * way. Like, favorite and register need a logged-in user and only show a toast otherwise. The
     * register and login links open their screens.
     */
    @Override
    public void onClick(View v) {
        int v_id = v.getId();
        switch (v_id) {
            // With a cover image URL, the image is loaded into a throwaway ImageView only to
            // obtain its bitmap. The share then uses the title, the introduction text from the
            // fragment and the detail url. Without a URL it warns the user and shares at once,
            // using the launcher icon and playDetailData.descriptions instead.
            case R.id.btn_share:
                ImageLoader loader = ImageLoadHelper.getImageLoader();
                DisplayImageOptions options = ImageLoadHelper.createPastPlayImageOptions();
                ImageView iv = new ImageView(this);
                if (!TextUtils.isEmpty(playDetailData.live_img)) {
                    loader.displayImage(playDetailData.live_img, iv
                            , options, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    UIUtils.toast("失败");
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    UmengManager u = new UmengManager(HistoryVideoActivity.this);
                                    Introduce introduce = introduceFragment.getIntroduce();
                                    // Sharing is refused unless the fragment has an introduction
                                    // with text and the title is set.
                                    if (introduce != null && !TextUtils.isEmpty(introduce.descriptions) && !TextUtils.isEmpty(playDetailData.title)) {
                                        u.oneKeyShare(playDetailData.title, introduce.descriptions, playDetailData.url, bitmap);
                                    } else {
                                        UIUtils.toast("数据空，不可分享");
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                }else{
                    UIUtils.toast("分享的图片为空");
                    UmengManager u = new UmengManager(HistoryVideoActivity.this);
                    BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
                    u.oneKeyShare(playDetailData.title,  playDetailData.descriptions, playDetailData.url, drawable.getBitmap());
                }
                break;
            case R.id.tv_register:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.rb_good:
                if (accountController.isLogin()) {
                    good();
                } else {
                    UIUtils.toast("请登录");
                }
                break;
            case R.id.rb_save:
                if (accountController.isLogin()) {
                    save();
                } else {
                    UIUtils.toast("请登录");
                }
                break;
            case R.id.iv_register:
                if (accountController.isLogin()) {
                    // Registration is requested only while the loaded register value is 0;
                    // otherwise the user is told they have already registered.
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
            // Same flow as btn_share, for btn_full_share.
            case R.id.btn_full_share:
                ImageLoader loaderFull = ImageLoadHelper.getImageLoader();
                DisplayImageOptions optionsFull = ImageLoadHelper.createPastPlayImageOptions();
                ImageView ivFull = new ImageView(this);
                if (!TextUtils.isEmpty(playDetailData.live_img)) {
                    loaderFull.displayImage(playDetailData.live_img, ivFull
                            , optionsFull, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                    UIUtils.toast("失败");
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    UmengManager u = new UmengManager(HistoryVideoActivity.this);
                                    Introduce introduce = introduceFragment.getIntroduce();
                                    if (introduce != null && !TextUtils.isEmpty(introduce.descriptions) && !TextUtils.isEmpty(playDetailData.title)) {
                                        u.oneKeyShare(playDetailData.title, introduce.descriptions, playDetailData.url, bitmap);
                                    } else {
                                        UIUtils.toast("数据空，不可分享");
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
                }else{
                    UIUtils.toast("分享的图片为空");
                    UmengManager u = new UmengManager(HistoryVideoActivity.this);
                    BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
                    u.oneKeyShare(playDetailData.title,  playDetailData.descriptions, playDetailData.url, drawable.getBitmap());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Toggles the favorite from the stored kstatus: 0 calls save, any other value calls
     * dismissSave, both with id and 5. Only a success flips kstatus and the icon and text. A
     * failure leaves the toggle as it was, so the next click sends the same request again.
     * Example: kstatus is 0 and save succeeds, so kstatus becomes 1 and the next click calls
     * dismissSave.
     */
    private void save() {
        if (playDetailData.kstatus == 0) {
            courseController.save(id, 5,
                    new TaskListener<String>() {

                        @Override
                        public void onTaskStart() {
                        }

                        @Override
                        public void onTaskSuccess(String t) {
                            UIUtils.toast(t);
                            playDetailData.kstatus = 1;
                            rb_save.setCompoundDrawables(saveDrawable, null, null,
                                    null);
                            rb_save.setText("已收藏");
                        }

                        @Override
                        public void onTaskFaild(int error_code, String msg) {
                            UIUtils.toast(msg);
                        }

                        @Override
                        public void onTaskFinish() {
                        }
                    });
        } else {
            courseController.dismissSave(id, 5,
                    new TaskListener<String>() {

                        @Override
                        public void onTaskStart() {
                        }

                        @Override
                        public void onTaskSuccess(String t) {
                            UIUtils.toast(t);
                            playDetailData.kstatus = 0;
                            rb_save.setCompoundDrawables(unSaveDrawable, null,
                                    null, null);
                            rb_save.setText("未收藏");
                        }

                        @Override
                        public void onTaskFaild(int error_code, String msg) {
                            UIUtils.toast(msg);
                        }

                        @Override
                        public void onTaskFinish() {
                        }
                    });
        }
    }

    /**
     * Toggles the like from gstatus in the same way, and on success also moves gcnt by one and
     * shows it. Example: gcnt 7 with gstatus 0 becomes 8 with gstatus 1, and the next successful
     * click returns it to 7 with gstatus 0.
     */
    private void good() {
        if (playDetailData.gstatus == 0) {
            courseController.good(id, 5,
                    new TaskListener<String>() {

                        @Override
                        public void onTaskStart() {
                        }

                        @Override
                        public void onTaskSuccess(String t) {
                            UIUtils.toast(t);
                            // The pre-increment raises gcnt, and assigning that result back leaves
                            // it exactly one higher.
                            playDetailData.gcnt = ++playDetailData.gcnt;
                            rb_good.setText(playDetailData.gcnt+"");
                            playDetailData.gstatus = 1;
                            rb_good.setCompoundDrawables(goodDrawable, null, null,
                                    null);
                        }

                        @Override
                        public void onTaskFaild(int error_code, String msg) {
                            UIUtils.toast(msg);
                        }

                        @Override
                        public void onTaskFinish() {
                        }
                    });
        } else {
            courseController.dismissGood(id, 5,
                    new TaskListener<String>() {

                        @Override
                        public void onTaskStart() {
                        }

                        @Override
                        public void onTaskSuccess(String t) {
                            UIUtils.toast(t);
                            playDetailData.gcnt = --playDetailData.gcnt;
                            rb_good.setText(playDetailData.gcnt+"");
                            playDetailData.gstatus = 0;
                            rb_good.setCompoundDrawables(unGoodDrawable, null,
                                    null, null);
                        }

                        @Override
                        public void onTaskFaild(int error_code, String msg) {
                            UIUtils.toast(msg);
                        }

                        @Override
                        public void onTaskFinish() {
                        }
                    });
        }
    }

    /**
     * Tracks the network type in is_wifi and is_network, and starts loadData when a network is
     * active; the comment before the title check describes when that load runs.
     */
    public BroadcastReceiver networkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    NetworkInfo wifi_networkInfo = mConnectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // Wi-Fi that is available and connected sets is_wifi. Mobile is checked only
                    // when Wi-Fi isn't available, so Wi-Fi that is available but not connected
                    // leaves is_wifi as it was.
                    if (wifi_networkInfo != null && wifi_networkInfo.isAvailable()) {
                        if (wifi_networkInfo.isConnected()) {
                            is_wifi = true;
                        }
                    } else {
                        NetworkInfo mobile_networkInfo = mConnectivityManager
                                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if (mobile_networkInfo != null
                                && mobile_networkInfo.isAvailable()) {
                            if (mobile_networkInfo.isConnected()) {
                                is_wifi = false;
                            }
                        }
                    }
                    // A broadcast with an active network loads the details until they have come
                    // (the sticky one at registration, or a later one after a failure). A later
                    // network change keeps the playlist and the playback position as they are.
                    // The wifi and mobile branches above only set is_wifi and have no effect on
                    // whether this load runs.
                    if (playDetailData.title == null) {
                        loadData();
                    }
                } else {
                    // Without an active network no load is tried. The next broadcast with a
                    // network tries again as long as the title is still null.
                    is_network = false;
                }
            }
        }
    };
    /**
     * Both flags are set only by the receiver above.
     */
    private boolean is_wifi = false;
    private boolean is_network = false;

    /**
     * Turns off the fast mode of both seek bars, the normal one and the full-screen one. It then
     * plays entry 0, the only entry in the playlist that loadData opened.
     */
    public void playInitData() {
        if (playDetailData != null) {
            videoPlaySeekBar.setFast(false);
            full_videoPlaySeekBar.setFast(false);
            videoView.play(0);
        }
    }

    /**
     * Registers the user for the lecture. Success reports RESULT_OK to the activity that started
     * this one and enables both player buttons; failure disables them.
     */
    private void registerName(int playId) {
        courseController.registerName(playId,
                new TaskListener<String>() {

                    @Override
                    public void onTaskStart() {
                    }

                    @Override
                    public void onTaskSuccess(String t) {
                        UIUtils.toast(t);
                        setResult(RESULT_OK);
                        playerBtn1.setEnabled(true);
                        playerBtn2.setEnabled(true);
                    }

                    @Override
                    public void onTaskFaild(int error_code, String msg) {
                        UIUtils.toast(msg);
                        playerBtn1.setEnabled(false);
                        playerBtn2.setEnabled(false);
                    }

                    @Override
                    public void onTaskFinish() {

                    }
                });
    }

    /**
     * All three auth callbacks redo the layout for the new login state and fetch the details
     * again. The like, favorite and registration state and the VIP rule all depend on the user.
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

    /**
     * Landscape puts the video view in full screen and hides the share and back buttons of the
     * normal layout; portrait restores them. Other orientation values change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoView.setIsFullScreen(true);
            btn_share.setVisibility(View.GONE);
            btn_title_back.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoView.setIsFullScreen(false);
            btn_share.setVisibility(View.VISIBLE);
            btn_title_back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The video view sees each key first, so keys it consumes (by returning true) never reach the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (videoView.onVDKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Nothing happens when a video ends.
     */
    @Override
    public void onVDVideoCompletion(VDVideoInfo info, int err) {

    }


    /**
     * Plays the clicked position; with the one-entry list from loadData that position is 0.
     */
    @Override
    public void onPlaylistClick(VDVideoInfo info, int p) {

        videoView.play(p);
    }

    //点击EditText以外的区域时隐藏系统键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is dispatched normally first, so views still receive every touch. Hiding the
        // keyboard is an extra step taken only when the finger lifts.
        boolean ret = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Events stamped with InterviewCommentFragment.EVENT_INTERCEPT_CODE never hide the
            // keyboard.
            if (ev.getEdgeFlags() != InterviewCommentFragment.EVENT_INTERCEPT_CODE) {
                View v = this.getCurrentFocus();
                if (isShouldHideInput(v, ev)) {
                    hideSoftInput(v.getWindowToken());
                }
            }
        }
        return ret;
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * bounds; a null or non-EditText focus returns false. The bounds are exclusive: with left 100
     * and width 200, right is 300, so a touch at rawX 300 counts as outside and hides the
     * keyboard.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * A null token skips the call. HIDE_NOT_ALWAYS leaves open a keyboard that was shown with
     * SHOW_FORCED.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
