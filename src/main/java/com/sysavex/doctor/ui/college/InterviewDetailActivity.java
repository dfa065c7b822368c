/*
 * Plays one interview's video and shows its title and date, with the introduction and comments
 * shown through an InterviewCommentFragment placed in frame_introduce. The connectivity receiver
 * drives loading: while no details have arrived (id still 0), each broadcast with an active
 * network calls loadData. loadData fills the header, opens the video only for a logged-in user,
 * starts it only on Wi-Fi, and hands the description to the fragment. Login events show or hide
 * the login bar, and a login reloads the details so the video can open. Lifecycle, key and
 * orientation events are forwarded to the video view, and touch-ups outside a focused EditText
 * hide the soft keyboard.
 */
package com.sysavex.doctor.ui.college;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.AuthStateChangedListener;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.InterviewDetail;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.ui.account.LoginActivity;
import com.sysavex.doctor.ui.account.RegisterActivity;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.sysavex.doctor.utils.UIUtils;
import com.sina.sinavideo.sdk.VDVideoExtListeners;
import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.data.VDVideoInfo;

public class InterviewDetailActivity extends FragmentActivity implements AuthStateChangedListener,View.OnClickListener
        ,VDVideoExtListeners.OnVDVideoCompletionListener,VDVideoExtListeners.OnVDVideoPlaylistListener {

    private CourseController courseController = CourseController.getInstance();
    private AccountController accountController = AccountController.getInstance();

    private VDVideoView videoView;
    private EditText et_comment;
    private FrameLayout frame_introduce;
    private TextView tv_title,tv_time,tv_register,tv_login,tv_send;
    private InterviewDetail interviewDetail;
    private InterviewCommentFragment interviewCommentFragment;
    private ImageView btn_title_back;

    public BroadcastReceiver networkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // UI界面的更新等相关操作
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Only a broadcast with an active network does anything; with none, isWIFI and the
                // details stay as they were.
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    NetworkInfo wifi_networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // isWIFI follows whether an available Wi-Fi is connected. It becomes false
                    // when Wi-Fi is unavailable and mobile data is available.
                    if (wifi_networkInfo != null && wifi_networkInfo.isAvailable()) {
                        isWIFI = wifi_networkInfo.isConnected();
                    } else {
                        NetworkInfo mobile_networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if (mobile_networkInfo != null && mobile_networkInfo.isAvailable()) {
                            isWIFI = false;
                        }
                    }
                    // Loads until the details have come (the sticky broadcast at registration,
                    // or a later one after a failure); a later network change keeps the video
                    // and the comments as they are.
                    if (interviewDetail.id == 0) {
                        loadData();
                    }

                }
            }

        }
    };
    /**
     * Starts false and is set only by the receiver; loadData reads it to decide whether to start
     * playback.
     */
    private boolean isWIFI;
    private int id;// 讲堂id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_detail);
        // Interview id from the launching intent, 0 if absent; it is passed to the fragment and to
        // every details request.
        id =getIntent().getIntExtra("id",0);
        // Added here and removed in onDestroy.
        accountController.addAuthStateChangedListener(this);
        initView();
    }
    private void initView(){
        // 播放容器
        videoView = (VDVideoView) findViewById(R.id.videoView);
        videoView.setVDVideoViewContainer((ViewGroup) videoView.getParent());
        videoView.setPlaylistListener(this);
        videoView.setCompletionListener(this);

        // This placeholder with id 0 must exist before the receiver is registered below, because
        // the receiver reads interviewDetail.id and keeps loading while it is 0.
        interviewDetail=new InterviewDetail();
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_time=(TextView)findViewById(R.id.tv_time);
        frame_introduce=(FrameLayout)findViewById(R.id.frame_introduce);
        btn_title_back=(ImageView)findViewById(R.id.btn_title_back);
        btn_title_back.setOnClickListener(this);
        interviewCommentFragment=InterviewCommentFragment.getInstance(id);
        FragmentManager fm=getSupportFragmentManager();
        // The commit runs asynchronously. addIntroduce, called when the details arrive, uses lists
        // built in the fragment's onCreateView, so the fragment's view must exist by then.
        fm.beginTransaction().add(R.id.frame_introduce,interviewCommentFragment).commit();
        userStatus();

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered after the placeholder and the fragment exist; unregistered in onDestroy.
        registerReceiver(networkChangedReceiver, mFilter);

    }

    /**
     * 用户登录状态的改变
     */
    private void userStatus(){
        if (accountController.isLogin()) {
            findViewById(R.id.ll_login).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ll_login).setVisibility(View.VISIBLE);
            // Register and login listeners are attached only while the bar is shown; a logged-in
            // user gets the bar hidden and no listeners.
            tv_register=(TextView)findViewById(R.id.tv_register);
            tv_login=(TextView)findViewById(R.id.tv_login);
            tv_register.setOnClickListener(this);
            tv_login.setOnClickListener(this);
        }
    }
    /**
     * 加载数据
     */
    private void loadData(){
        courseController.interviewDetail(id, new TaskListener<InterviewDetail>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(InterviewDetail interview) {
                // Replacing the placeholder stops the receiver from loading again on later
                // broadcasts, as long as the returned id is not 0.
                interviewDetail=interview;
                tv_title.setText(interview.title);
                // icreated is shown as a year-month-day date.
                String text= TimeFormatUtils.simpleTimeFormat(interview.icreated,"yyyy-MM-dd");
                tv_time.setText(text);
                // A guest sees the title, date and introduction, but no video is opened; onLogin
                // calls loadData again to open it.
                if (accountController.isLogin()) {
                    VDVideoInfo info = new VDVideoInfo();
                    info.mTitle = interview.title;
                    info.mVideoId = interview.id+"";

                    info.mPlayUrl = interview.fileurl;// 视频的url
                    LogUtils.debug("视频的URL:" + info.mPlayUrl);
                    videoView.open(InterviewDetailActivity.this, info);
                    // Plays from position 0 automatically only on Wi-Fi; otherwise the opened
                    // video waits for the user.
                    if (isWIFI) {

                        videoView.play(0);
                    }
                }
                // Each successful load rebuilds the fragment's list and fetches its comments
                // again.
                interviewCommentFragment.addIntroduce(interview.descriptions);
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                // On failure the placeholder stays, so the next connectivity broadcast with an
                // active network tries again.
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {

            }
        });
    }
    @Override
    public void onLogin(User user) {
        // Reloading after login opens the video that was skipped for a guest.
        userStatus();
        loadData();
    }

    @Override
    public void onLogut() {
        // Logging out only shows the login bar again; a video already opened is left as it is.
        userStatus();
    }

    @Override
    public void onUserRefresh(User user) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_title_back:
                finish();
                break;
            case R.id.tv_register:
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                startActivity(registerIntent);
                break;
            case R.id.tv_login:
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                break;
            case R.id.btn_play:
                // These two cases only show a toast.
                UIUtils.toast("播放视频");
                break;
            case R.id.btn_fullScreen:
                UIUtils.toast("全屏");
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lifecycle callbacks are passed on to the player so it starts, resumes and pauses along
        // with the screen.
        if (videoView != null) {
            videoView.onStart();
            LogUtils.debug("start");
        }
    }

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
            LogUtils.d("声音","pause");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations from onCreate and initView, then stops and releases the player.
        unregisterReceiver(networkChangedReceiver);
        accountController.removeAuthStateChangedListener(this);
        if (videoView != null) {
            videoView.stop();
            videoView.release(false);
            LogUtils.d("声音", "destroy");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape puts the player in fullscreen and hides the back and share buttons; portrait
        // leaves fullscreen and makes the back button visible again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            videoView.setIsFullScreen(true);
            LogUtils.d("屏幕","全屏");
            btn_title_back.setVisibility(View.GONE);
            findViewById(R.id.btn_full_share).setVisibility(View.GONE);
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            videoView.setIsFullScreen(false);
            LogUtils.d("屏幕","不是全屏");
            btn_title_back.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown=true;
        // 按键响应，在activity里面响应key事件，交给videoview处理
        if(!videoView.onVDKeyDown(keyCode, event)){
            LogUtils.d("声音","keydown");
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }
    @Override
    public void onVDVideoCompletion(VDVideoInfo info, int status) {
        // On completion the player is paused, not stopped or released.
        if (videoView != null) {
            videoView.onPause();
        }

    }

    @Override
    public void onPlaylistClick(VDVideoInfo info, int p) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super runs first, so the send button's touch listener has already tagged the event when
        // the flag is checked here.
        boolean result = super.dispatchTouchEvent(ev);
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP && ev.getEdgeFlags() != InterviewCommentFragment.EVENT_INTERCEPT_CODE) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return result;
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies strictly outside
     * its box. A field at (0,1000) sized 720x100 covers x 0 to 720 and y 1000 to 1100, so a touch
     * at y 500 returns true; points on the edge count as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    private void hideSoftInput(IBinder token) {
        // A null token is ignored. HIDE_NOT_ALWAYS leaves a keyboard open if the user opened it
        // explicitly.
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
