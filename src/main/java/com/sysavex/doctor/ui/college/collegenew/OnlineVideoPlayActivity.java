/*
 * Shows one online training course and plays its videos in a list player, with a catalogue tab and
 * an introduction tab under it. onCreate builds the views in initView, and the first course
 * request comes from networkChangedReceiver or from the login callbacks, since onCreate never
 * calls loadData. loadData fills the header, both fragments and the player's playlist from the
 * server detail. Every play request, whether from auto-start, a playlist click or the end of a
 * video, goes through the RefreshData.changePlay callback, which keeps pos and video in step. When
 * no video's isFirst flag is left set, completeCourse reports the course finished, which unlocks
 * the exam button.
 */
package com.sysavex.doctor.ui.college.collegenew;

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
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.widget.smarttab.SmartTabLayout;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.AuthStateChangedListener;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.controller.UmengManager;
import com.sysavex.doctor.model.OnlineDetail;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.model.Video;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.ui.account.LoginActivity;
import com.sysavex.doctor.ui.account.RegisterActivity;
import com.sysavex.doctor.ui.college.IntroduceFragment;
import com.sysavex.doctor.ui.college.adapter.InnerPagerAdapter;
import com.sysavex.doctor.ui.college.exam.ExamFirstActivity;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.UIUtils;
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
 * des:线上培训视频播放
 */
public class OnlineVideoPlayActivity extends FragmentActivity implements SmartTabLayout.TabProvider, View.OnClickListener , AuthStateChangedListener, VDVideoExtListeners.OnVDVideoCompletionListener, VDVideoExtListeners.OnVDVideoPlaylistListener {
    /**
     * Player for the whole course list; it is opened in loadData and gets every lifecycle call
     * forwarded to it.
     */
    private VDVideoView videoView;
    private VDVideoPlaySeekBar videoPlaySeekBar;
    /**
     * Second seek bar; changePlay always sets both bars to the same fast flag, so the two stay in
     * agreement.
     */
    private VDVideoPlaySeekBar full_videoPlaySeekBar;

    private TextView tv_title;
    private TextView tv_cost;
    private TextView tv_study_cont;
    private TextView rb_good;
    private TextView rb_save;
    private TextView btn_exam;
    private ImageView btn_share;
    private ImageView btn_full_share;
    private ImageView btn_title_back;
    private SmartTabLayout tab;
    private ViewPager viewPager;
    private CommentFragment commentFragment;
    private IntroduceFragment introduceFragment;
    /**
     * Tab labels indexed by position in createTabView; they must match the two pages handed to
     * InnerPagerAdapter.
     */
    String[] tags = {"目录", "介绍"};
    private Drawable saveDrawable;
    private Drawable unSaveDrawable;
    private Drawable goodDrawable;
    private Drawable unGoodDrawable;
    /**
     * Null until late in initView, then an empty OnlineDetail, then the server detail from
     * loadData; clicks before the load read the empty object.
     */
    private OnlineDetail onlineCourseDetail;
    private int id;
    private LinearLayout ll_vip;
    FragmentPagerAdapter adapter;
    /**
     * Starts as an unattached Video so onVDVideoCompletion has an object to write before any
     * changePlay; afterwards it is the same object as an entry in onlineCourseDetail.video.
     */
    private Video video;
    /**
     * Stays false until networkChangedReceiver sees a connected Wi-Fi network, so auto-play is
     * held back until that receiver has run.
     */
    private boolean isWIFI;
    private AccountController accountController = AccountController.getInstance();
    private CourseController courseController = CourseController.getInstance();
    /**
     * Index of the playing video, with -1 meaning none chosen yet; while it is -1, connectivity
     * broadcasts keep reloading the course.
     */
    private int pos=-1;
    /**
     * Set true only when the last video in the list finishes, and cleared when playback moves on
     * to a later one.
     */
    private boolean isPlayComplate=false;

    /**
     * Fixes the screen to portrait and keeps it on during playback. An intent without "id" gives
     * course id 0, which every server call then uses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设定外屏方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_online_video_play);
        id = getIntent().getIntExtra("id", 0);
        initView();
    }

    /**
     * Requests the course detail, then updates the header, fragments, playlist and player. It
     * decides auto-play from login state, course_type, user_type and isWIFI. Running it again
     * rebuilds the playlist and reopens the player.
     */
    private void loadData() {
        courseController.onlineCourseDetail(id, new TaskListener<OnlineDetail>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(OnlineDetail detail) {
                // Replaces the placeholder from initView; changePlay and onVDVideoCompletion index
                // into this detail's video list.
                onlineCourseDetail = detail;
                tv_title.setText(detail.title);
                tv_cost.setText("免费");
                tv_study_cont.setText(detail.complete + "人已学");
                // kstatus 1 shows the saved state; any other value shows unsaved. The same value
                // is what save() later tests against 0.
                if (detail.kstatus == 1) {
                    rb_save.setCompoundDrawables(saveDrawable, null, null, null);
                    rb_save.setText("已收藏");
                } else {
                    rb_save.setCompoundDrawables(unSaveDrawable, null, null, null);
                    rb_save.setText("未收藏");
                }
                if (detail.gstatus == 1) {
                    rb_good.setCompoundDrawables(goodDrawable, null, null, null);
                } else {
                    rb_good.setCompoundDrawables(unGoodDrawable, null, null, null);
                }
                // gcnt is shown as a bare number; good() then changes it by one locally after each
                // successful request.
                rb_good.setText(detail.gcnt + "");
                introduceFragment.addIntroduceData(detail);
                // The catalogue fragment gets the list and course type, and its RefreshData
                // callback (created in initView) is what starts the videos.
                commentFragment.setVideo_list(detail.video, onlineCourseDetail.course_type);
                VDVideoListInfo vdVideoListInfo = new VDVideoListInfo();
                // Titles are numbered from 1, so three videos A, B, C appear as "1.A", "2.B",
                // "3.C"; the list positions stay 0 to 2.
                int index = 1;
                for (Video video : detail.video) {
                    VDVideoInfo vdVideoInfo = new VDVideoInfo();
                    vdVideoInfo.mTitle = index++ + "." + video.title;
                    vdVideoInfo.mVideoId = video.dir_num;
                    vdVideoInfo.mPlayUrl = video.fileurl;
                    // Every entry gets the same flag: false when the server reports the course
                    // finished, true otherwise.
                    if(detail.play_complete){
                        vdVideoInfo.isFirst = false;
                    }else{
                        vdVideoInfo.isFirst = true;
                    }

                    vdVideoListInfo.addVideoInfo(vdVideoInfo);
                }
                VDVideoPlayListView videoPlayListView = (VDVideoPlayListView) findViewById(R.id.play_list_view);
                if (videoPlayListView != null) {
                    videoPlayListView.onVideoList(vdVideoListInfo);
                }
                // Opening the player with the whole list is what makes videoView.getListInfo()
                // cover all of it, and changePlay's range check relies on that.
                videoView.open(OnlineVideoPlayActivity.this, vdVideoListInfo);
                // Hidden first; of the branches below, only a logged-in user on a course_type 1
                // course whose user_type is not 1 shows it again.
                ll_vip.setVisibility(View.INVISIBLE);
                // Logged-out users get no auto-start. Logged-in users get video 0 only on Wi-Fi,
                // and otherwise a toast asks them to tap play.
                if (accountController.isLogin()) {
                    if (detail.course_type == 0) {
                        if(isWIFI){
                            commentFragment.refreshData.changePlay(0);
                        }else{
                            UIUtils.toast("非WIFI需手动点击播放");
                        }
                    } else if (detail.course_type == 1) {
                        // For course_type 1, only user_type 1 may auto-start; every other user
                        // type sees the ll_vip panel instead.
                        if (AccountController.getInstance().getCurrentLoginUser().user_type == 1){
                            if(isWIFI){
                                commentFragment.refreshData.changePlay(0);
                            }else{
                                UIUtils.toast("非WIFI需手动点击播放");
                            }
                        }else{
                            ll_vip.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onTaskFaild(int errorCode, String msg) {
                LogUtils.d("直播详情", msg);
            }

            @Override
            public void onTaskFinish() {

            }
        });
    }

    /**
     * Binds the views, loads the drawables, creates both fragments and the pager, registers the
     * auth listener and the connectivity receiver. The order below matters because loginStatue and
     * changePlay read fields set here.
     */
    private void initView() {
        videoView = (VDVideoView) findViewById(R.id.videoView);
        // The player is given its own parent as the container it works in.
        videoView.setVDVideoViewContainer((ViewGroup) videoView.getParent());
        videoView.setPlaylistListener(this);
        videoView.setCompletionListener(this);
        videoPlaySeekBar = (VDVideoPlaySeekBar) findViewById(R.id.playerseek2);
        full_videoPlaySeekBar = (VDVideoPlaySeekBar) findViewById(R.id.pull_playerseek2);
        btn_full_share = (ImageView)findViewById(R.id.btn_full_share);
        btn_full_share.setOnClickListener(this);
        ll_vip = (LinearLayout) findViewById(R.id.ll_vip);
        // Bounds are set on each drawable because setCompoundDrawables, unlike the
        // intrinsic-bounds variant, draws nothing without them.
        saveDrawable = getResources().getDrawable(R.drawable.ic_saved);//收藏
        saveDrawable.setBounds(0, 0, saveDrawable.getMinimumWidth(), saveDrawable.getMinimumHeight());
        unSaveDrawable = getResources().getDrawable(R.drawable.ic_save);
        unSaveDrawable.setBounds(0, 0, unSaveDrawable.getMinimumWidth(), unSaveDrawable.getMinimumHeight());
        goodDrawable = getResources().getDrawable(R.drawable.ic_gooded);
        goodDrawable.setBounds(0, 0, goodDrawable.getMinimumWidth(), goodDrawable.getMinimumHeight());
        unGoodDrawable = getResources().getDrawable(R.drawable.ic_good);
        unGoodDrawable.setBounds(0, 0, unGoodDrawable.getMinimumWidth(), unGoodDrawable.getMinimumHeight());
        video=new Video();

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_cost = (TextView) findViewById(R.id.tv_cost);
        tv_study_cont = (TextView) findViewById(R.id.tv_learning_number);
        rb_good = (TextView) findViewById(R.id.rb_good);
        rb_save = (TextView) findViewById(R.id.rb_save);
        btn_exam = (TextView) findViewById(R.id.btn_exam);
        btn_share = (ImageView) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        rb_save.setOnClickListener(this);
        rb_good.setOnClickListener(this);
        btn_exam.setOnClickListener(this);

        // Runs while onlineCourseDetail is still null, so loginStatue's null check is what keeps
        // this call from failing. ll_vip is already bound above.
        loginStatue();

        tab = (SmartTabLayout) findViewById(R.id.tab);
        tab.setDefaultTabTextColor(getResources().getColorStateList(R.color.color_blue_gray_text));
        tab.setCustomTabView(this);
        viewPager = (ViewPager) findViewById(R.id.vp_comment_introduce);
        // The callback passed here is the single route for starting a video. loadData,
        // onPlaylistClick and onVDVideoCompletion all call it through commentFragment.refreshData.
        commentFragment = CommentFragment.getInstance(id, new RefreshData() {
            @Override
            public void changePlay(int position) {
                if (videoView != null) {
                    // The entry is read before the range check below, and both pos and the
                    // catalogue highlight move even when the player is not told to play.
                    video = onlineCourseDetail.video.get(position);
                    pos=position;
                    commentFragment.changeColor(pos);
                    // The range check uses the player's list, which matches
                    // onlineCourseDetail.video because loadData builds one entry per video.
                    if (position >= 0 && position < videoView.getListInfo().getVideoListSize()) {
                        videoView.play(position);
                        // Passes the model video's isFirst flag to setFast on both seek bars, so
                        // each video gets its own setting when it starts.
                        if(video.isFirst){
                            videoPlaySeekBar.setFast(true);
                            full_videoPlaySeekBar.setFast(true);
                        }else{
                            videoPlaySeekBar.setFast(false);
                            full_videoPlaySeekBar.setFast(false);
                        }
                    }
                }
            }
        });
        introduceFragment = IntroduceFragment.getInstance(id);

        // Two pages, catalogue then introduction, in the same order as tags.
        adapter = new InnerPagerAdapter(getSupportFragmentManager(), commentFragment, introduceFragment, 2);
        viewPager.setAdapter(adapter);
        tab.setViewPager(viewPager);
        // Placeholder so click handlers and loginStatue read default fields instead of a null
        // reference before the first load returns.
        onlineCourseDetail = new OnlineDetail();
        // Registers for onLogin, onLogut and onUserRefresh; onDestroy removes this registration
        // again.
        accountController.addAuthStateChangedListener(this);
        btn_title_back = (ImageView) findViewById(R.id.btn_title_back);
        btn_title_back.setOnClickListener(this);

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Unregistered in onDestroy; each connectivity broadcast that finds an active network
        // before a video is chosen triggers a full reload.
        registerReceiver(networkChangedReceiver, mFilter);
    }

    /**
     * After a login, the panels are refreshed and the course is reloaded so kstatus, gstatus and
     * the access rules reflect the new user.
     */
    @Override
    public void onLogin(User user) {
        loginStatue();
        this.loadData();
    }

    @Override
    public void onLogut() {
        this.loginStatue();
        this.loadData();
    }

    /**
     * Removes the receiver and auth listener registered in initView, then stops and releases the
     * player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkChangedReceiver);
        accountController.removeAuthStateChangedListener(this);
        if (videoView != null) {
            videoView.stop();
            videoView.release(false);
            LogUtils.d("声音", "destroy");
        }
    }

    /**
     * A user refresh can change user_type, which decides access in loadData, so the course is
     * reloaded.
     */
    @Override
    public void onUserRefresh(User user) {
        loadData();
    }

    /**
     * Register and login go to their activities. Share, exam, like and save act on the current
     * onlineCourseDetail. Like, save and exam need a login, and the exam also needs play_complete.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.btn_title_back:
                finish();
                break;
            //点击注册按钮
            case R.id.tv_register:
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                startActivity(registerIntent);
                break;
            //点击登陆按钮
            case R.id.tv_login:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                break;
            //点击分享
            case R.id.btn_share:
                // The image is loaded into an ImageView that is never shown, only to get its
                // Bitmap; the share starts in onLoadingComplete, so a failed load shares nothing.
                ImageLoader imageLoader = ImageLoadHelper.getImageLoader();
                final ImageView imageView = new ImageView(OnlineVideoPlayActivity.this);
                if (!TextUtils.isEmpty(onlineCourseDetail.img)) {
                    imageLoader.displayImage(onlineCourseDetail.img, imageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            UIUtils.toast("失败");
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            UmengManager umengManager = new UmengManager(OnlineVideoPlayActivity.this);
                            umengManager.oneKeyShare(onlineCourseDetail.title, onlineCourseDetail.descriptions, onlineCourseDetail.url, bitmap);
                            LogUtils.d("分享", onlineCourseDetail.url);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                } else {
                    // When the detail has no image URL, a toast is shown and the share goes ahead
                    // with the launcher icon's bitmap.
                    UIUtils.toast("分享的图片为空");
                    UmengManager umengManager = new UmengManager(OnlineVideoPlayActivity.this);
                    BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
                    umengManager.oneKeyShare(onlineCourseDetail.title, onlineCourseDetail.descriptions, onlineCourseDetail.url, drawable.getBitmap());
                }
                break;

            // Same steps as btn_share; this is the share button wired up from the full-screen
            // layout.
            case R.id.btn_full_share:
                ImageLoader fullShareImageLoader = ImageLoadHelper.getImageLoader();
                final ImageView fullShareImageView = new ImageView(OnlineVideoPlayActivity.this);
                if (!TextUtils.isEmpty(onlineCourseDetail.img)) {
                    fullShareImageLoader.displayImage(onlineCourseDetail.img, fullShareImageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            UIUtils.toast("失败");
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            UmengManager umengManager = new UmengManager(OnlineVideoPlayActivity.this);
                            umengManager.oneKeyShare(onlineCourseDetail.title, onlineCourseDetail.descriptions, onlineCourseDetail.url, bitmap);
                            LogUtils.d("分享", onlineCourseDetail.url);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                } else {
                    UIUtils.toast("分享的图片为空");
                    UmengManager umengManager = new UmengManager(OnlineVideoPlayActivity.this);
                    BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
                    umengManager.oneKeyShare(onlineCourseDetail.title, onlineCourseDetail.descriptions, onlineCourseDetail.url, drawable.getBitmap());
                }
                break;
            //点击考试
            case R.id.btn_exam:
                // The exam is opened with the course id, but only for a logged-in user once
                // play_complete is true, either from the server detail or from completeCourse.
                if (this.accountController.isLogin()) {
                    if(onlineCourseDetail.play_complete){
                        Intent intent = new Intent(this, ExamFirstActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }else{
                        UIUtils.toast("课程未看完，不能考试");
                    }

                } else {
                    UIUtils.toast("请登录");
                }

                break;
            //点赞
            case R.id.rb_good:
                // Like and save both show the same login toast when logged out and do nothing
                // else.
                if (this.accountController.isLogin()) {
                    good();
                } else {
                    UIUtils.toast("请登录");
                }
                break;
            //收藏
            case R.id.rb_save:
                if (this.accountController.isLogin()) {
                    save();
                } else {
                    UIUtils.toast("请登录");
                }
                break;
        }
    }

    /**
     * Builds each tab as a centred TextView filling its slot, labelled from tags by pager
     * position.
     */
    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
        TextView textView = new TextView(this);
        textView.setText(tags[position]);
        textView.setTextColor(getResources().getColorStateList(R.color.color_blue_gray_tab));
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Runs when the player finishes a video. It clears the finished video's isFirst flag and scans
     * the whole list. When no flag is left set it calls completeCourse, and then it moves to the
     * next video or stops after the last one.
     */
    @Override
    public void onVDVideoCompletion(VDVideoInfo info, int index) {
        info.getVideoId();
        // This writes through to onlineCourseDetail.video because video is the element changePlay
        // took from that list; before any changePlay it changes only the placeholder.
        video.isFirst=false;
        boolean isCompleted=true;
        // Example: flags true, false, true mean the course is not yet complete; once the last true
        // is cleared, completeCourse runs, and it runs again on each later completion while all
        // flags stay false.
        for(int i=0;i<onlineCourseDetail.video.size();i++){
            if(onlineCourseDetail.video.get(i).isFirst){
                isCompleted=false;
            }
        }
        if(isCompleted){
            completeCourse();
        }

        // With three videos, finishing pos 2 pauses and sets isPlayComplate, while finishing pos 0
        // plays pos 1. Playlist clicks go through onPlaylistClick and changePlay, so pos follows
        // them.
        if(pos==onlineCourseDetail.video.size()-1){
            // After the last video, the player is paused instead of looping back to the first one.
            videoView.onPause();
            isPlayComplate=true;
        }else{
            isPlayComplate=false;
            pos++;
            commentFragment.refreshData.changePlay(pos);
        }
    }

    /**
     * Registered in initView and unregistered in onDestroy. It updates isWIFI and, until a video
     * is chosen, reloads the course; that is where the first loadData call comes from.
     */
    public BroadcastReceiver networkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isWIFI follows whether Wi-Fi is connected while Wi-Fi is available, and becomes false
            // when Wi-Fi is unavailable and mobile is available. Otherwise it keeps its last value.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                // With no active network, neither isWIFI nor the data is touched.
                if (netInfo != null) {
                    NetworkInfo wifi_netInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifi_netInfo == null || !wifi_netInfo.isAvailable()) {
                        NetworkInfo mobile_netInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if (mobile_netInfo != null && mobile_netInfo.isAvailable()) {
                            isWIFI = false;
                        }

                    } else {
                        isWIFI = wifi_netInfo.isConnected();

                    }
                    // Runs on every broadcast that finds an active network until a video is chosen,
                    // so a network change does not restart playback; with no active network
                    // nothing happens.
                    if (pos == -1) {
                        loadData();
                    }
                }
            }

        }
    };
    /**
     * Reports the course as finished. On success it sets play_complete locally, so the exam button
     * works without a reload.
     */
    private void completeCourse(){
        courseController.completeOnlineCourse(id, new TaskListener<String>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(String reply) {
                // An empty reply is ignored. Only the exact success text sets play_complete; any
                // other reply is shown as a toast.
                if(!TextUtils.isEmpty(reply)){
                    if("课程完成".equals(reply)){
                        onlineCourseDetail.play_complete=true;
                    }else{
                        UIUtils.toast(reply);
                    }
                }
            }

            @Override
            public void onTaskFaild(int errorCode, String msg) {
                UIUtils.toast(msg);
            }

            @Override
            public void onTaskFinish() {

            }
        });
    }

    @Override
    public void onPlaylistClick(VDVideoInfo info, int index) {
        // The second callback argument is the index; changePlay plays it and keeps pos and video
        // on it.
        commentFragment.refreshData.changePlay(index);
    }

    /**
     * Forwards onStart to the player; onResume, onPause and onDestroy below forward the other
     * lifecycle steps.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (videoView != null) {
            videoView.onStart();
            LogUtils.debug("start");
        }
    }

    /**
     * Unlike the other lifecycle methods, this one does not check videoView for null; initView has
     * always set it by this point.
     */
    @Override
    protected void onResume() {
        super.onResume();
        videoView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.onPause();
            LogUtils.debug("pause");
            LogUtils.d("声音", "pause");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            LogUtils.d("声音", "stop");
        }
    }

    /**
     * Landscape switches the player to full screen and hides the portrait share and back buttons;
     * portrait undoes both.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoView.setIsFullScreen(true);
            LogUtils.d("屏幕", "全屏");
            btn_share.setVisibility(View.GONE);
            btn_title_back.setVisibility(View.GONE);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoView.setIsFullScreen(false);
            LogUtils.d("屏幕", "不是全屏");
            btn_share.setVisibility(View.VISIBLE);
            btn_title_back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The player gets first chance at every key. The default handling, including Back finishing
     * the activity, runs only when the player returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyDown = false;
        keyDown = videoView.onVDKeyDown(keyCode, event);
        if (!keyDown) {
            LogUtils.d("声音", "keydown");
            keyDown = super.onKeyDown(keyCode, event);
        }
        return keyDown;
    }

    //判断登陆状态
    private void loginStatue() {
        // Hidden first; it is shown again only for a logged-in user on a course_type 1 course
        // whose user_type is 0. Logged-out users see the login panel instead, with its register
        // and login buttons wired to onClick.
        ll_vip.setVisibility(View.INVISIBLE);
        if (accountController.isLogin()) {
            findViewById(R.id.ll_login).setVisibility(View.GONE);
            // Null only during the call from initView, before the placeholder detail is created.
            if (onlineCourseDetail != null) {
                if (onlineCourseDetail.course_type == 1
                        && accountController.getCurrentLoginUser().user_type == 0) {
                    ll_vip.setVisibility(View.VISIBLE);
                }
            }
        } else {
            findViewById(R.id.ll_login).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_register).setOnClickListener(this);
            findViewById(R.id.tv_login).setOnClickListener(this);
        }

    }

    /**
     * 点赞
     */
    private void good() {
        // gstatus 0 sends a like, and any other value withdraws it. The 4 passed with the id goes
        // unchanged to both requests.
        if (onlineCourseDetail.gstatus == 0) {
            courseController.good(id, 4, new TaskListener<String>() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskSuccess(String message) {
                    UIUtils.toast(message);
                    // The count and icon change only after the server confirms, so a failed
                    // request leaves the screen as it was and only shows a toast.
                    onlineCourseDetail.gcnt = onlineCourseDetail.gcnt + 1;
                    rb_good.setText(onlineCourseDetail.gcnt + "");
                    onlineCourseDetail.gstatus = 1;
                    rb_good.setCompoundDrawables(goodDrawable, null, null, null);
                }

                @Override
                public void onTaskFaild(int errorCode, String msg) {
                    UIUtils.toast(msg);
                }

                @Override
                public void onTaskFinish() {

                }
            });
        } else {
            // Withdraws the like and lowers gcnt by one locally. A like count of 5 shows 4 after
            // success, with no reload from the server.
            courseController.dismissGood(id, 4, new TaskListener<String>() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskSuccess(String message) {
                    UIUtils.toast(message);
                    onlineCourseDetail.gcnt = onlineCourseDetail.gcnt - 1;
                    rb_good.setText(onlineCourseDetail.gcnt + "");
                    onlineCourseDetail.gstatus = 0;
                    rb_good.setCompoundDrawables(unGoodDrawable, null, null, null);
                }

                @Override
                public void onTaskFaild(int errorCode, String msg) {
                    UIUtils.toast(msg);
                }

                @Override
                public void onTaskFinish() {

                }
            });

        }
    }
    //收藏
    private void save() {
        // kstatus 0 saves the course, and any other value removes it. The label, icon and kstatus
        // change only in the success callbacks.
        if (onlineCourseDetail.kstatus == 0) {
            courseController.save(id, 4, new TaskListener<String>() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskSuccess(String message) {
                    UIUtils.toast(message);
                    rb_save.setCompoundDrawables(saveDrawable, null, null, null);
                    rb_save.setText("已收藏");
                    onlineCourseDetail.kstatus = 1;
                }

                @Override
                public void onTaskFaild(int errorCode, String msg) {
                    UIUtils.toast(msg);
                }

                @Override
                public void onTaskFinish() {

                }
            });
        } else {
            courseController.dismissSave(id, 4, new TaskListener<String>() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskSuccess(String message) {
                    UIUtils.toast(message);
                    rb_save.setCompoundDrawables(unSaveDrawable, null, null, null);
                    rb_save.setText("未收藏");
                    onlineCourseDetail.kstatus = 0;
                }

                @Override
                public void onTaskFaild(int errorCode, String msg) {
                    UIUtils.toast(msg);
                }

                @Override
                public void onTaskFinish() {

                }
            });
        }
    }

    /**
     * 隐藏输入法
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is dispatched normally first, so the EditText and other views get it; hiding
        // the keyboard is a side step that never changes the result.
        boolean result = super.dispatchTouchEvent(ev);
        // Runs only on ACTION_UP; events whose edge flags equal EVENT_INTERCEPT_CODE are skipped.
        if (ev.getAction() == MotionEvent.ACTION_UP && ev.getEdgeFlags() != CommentFragment.EVENT_INTERCEPT_CODE) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return result;
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * bounds. A non-EditText focus or no focus returns false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons count the edges as outside. For an EditText at left 20, top 600,
            // size 300x80, a tap at (100,650) keeps the keyboard, and a tap at (100,700) or
            // (20,650) hides it.
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A null window token is skipped. HIDE_NOT_ALWAYS asks the input method to hide unless it
        // was shown by an explicit request.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
