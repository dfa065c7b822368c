/*
 * Shows the account tab and keeps it in step with the login state held by the shared
 * AccountController. onCreateView finds the views and registers the fragment as an auth listener,
 * and onDestroy removes it. onActivityCreated then draws the first state. setViews is the single
 * redraw path: it shows or hides the login-only rows through MenuHide and fills in the name,
 * avatar, points and credits from the current user. It is called from the auth callbacks and after
 * a successful login result, while a personal-information edit reloads only the avatar.
 */
package com.sysavex.doctor.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.AuthStateChangedListener;
import com.sysavex.doctor.controller.UmengManager;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.ui.BaseFragment;
import com.sysavex.doctor.utils.LogWriter;

/**
 * 帐户Fragment
 * 包含个人信息、学分、积分、帖子等信息
 */

public class AccountFragment extends BaseFragment implements View.OnClickListener,
        AuthStateChangedListener {

    /**
     * Singleton shared with the other account screens; setViews and onClick read isLogin and
     * getCurrentLoginUser from it each time.
     */
    AccountController accountController = AccountController.getInstance();
    private LinearLayout ll_integral;
    private LinearLayout ll_setting;
    private LinearLayout ll_watch_history;
    private LinearLayout ll_share;
    private LinearLayout ll_collection;
    private LinearLayout ll_credit;
    private LinearLayout ll_my_post;
    private LinearLayout ll_suggestion;
    /**
     * Acts as the name label when logged in and as the login button when logged out; onClick
     * branches on isLogin to pick the target.
     */
    private TextView account_bt_login_regiest;
    private TextView account_tv_integral;
    private TextView accoount_tv_credit;
    private ImageView user_image;
    /**
     * These divider-like views carry no listeners; MenuHide shows and hides them together with the
     * login-only rows.
     */
    private View v_invite;
    private View v_integral;
    private View v_watch_history;
    private View v_collection;
    private View v_post;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, null);
        initView(view);
        // Pairs with the removal in onDestroy; from here on, onLogin, onLogut and onUserRefresh
        // redraw the views.
        accountController.addAuthStateChangedListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so every view found by initView exists when setViews
        // touches it.
        setViews(accountController.isLogin());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        accountController.removeAuthStateChangedListener(this);
    }

    /*
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        // Request codes pair with onActivityResult. REQUEST_EDIT is personal information, where
        // RESULT_EDIT reloads the avatar. REQUEST_LOGIN is login, where RESULT_LOGIN_SUCESS redraws
        // as logged in. Registration uses REQUEST_REGISTER, which onActivityResult does not handle.
        switch (v.getId()) {
            // 头像
            case R.id.user_image:
                // When logged out, the avatar opens registration, while the name label in the next
                // case opens login.
                if (accountController.isLogin()) {
                    Intent itJumpToUserInformation = new Intent(getAttachedActivity(),
                            PersonalInformationActivity.class);
                    startActivityForResult(itJumpToUserInformation, PersonalInformationActivity.REQUEST_EDIT);
                } else {
                    Intent itJumpToReg = new Intent(getAttachedActivity(), RegisterActivity.class);
                    startActivityForResult(itJumpToReg, RegisterActivity.REQUEST_REGISTER);
                }
                break;
            // 登录注册
            case R.id.account_bt_login_regiest:
                if (accountController.isLogin()) {
                    Intent itJumpToUserInformation = new Intent(getAttachedActivity(),
                            PersonalInformationActivity.class);
                    startActivityForResult(itJumpToUserInformation, PersonalInformationActivity.REQUEST_EDIT);
                } else {
                    Intent itLogin = new Intent(getAttachedActivity(), LoginActivity.class);
                    startActivityForResult(itLogin, LoginActivity.REQUEST_LOGIN);
                }
                break;
            // 最近观看过的视频
            case R.id.ll_wathch_history:
                Intent itJumpToWatchHistory = new Intent(getAttachedActivity(),
                        WatchHistoryActivity.class);
                startActivity(itJumpToWatchHistory);
                break;
            // 我的收藏
            case R.id.ll__my_collection:
                Intent intent = new Intent(getActivity(), MyCollectionActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_my_post:
                Intent itJumpToMyPost = new Intent(getAttachedActivity(), MyPostActivity.class);
                startActivity(itJumpToMyPost);
                break;
            // 分享
            case R.id.ll_share:
                // A new UmengManager is built on the host activity for each click, and sharing
                // does not depend on login state.
                UmengManager umengManager = new UmengManager(getActivity());
                umengManager.oneKeyShare();
                break;
            // 建议反馈
            case R.id.ll_suggestion:
                Intent itJumpToFeedback = new Intent(getAttachedActivity(), FeedbackActivity.class);
                startActivity(itJumpToFeedback);
                break;
            // 设置
            case R.id.ll_setting:
                Intent itJumpSetting = new Intent(getAttachedActivity(), SettingActivity.class);
                startActivity(itJumpSetting);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_EDIT only reloads the avatar. An empty headimg leaves the current image as it is.
        if(requestCode== PersonalInformationActivity.REQUEST_EDIT){
            if (resultCode==PersonalInformationActivity.RESULT_EDIT){
                User user = accountController.getCurrentLoginUser();
                if (!TextUtils.isEmpty(user.headimg)){
                    ImageLoadHelper.getImageLoader().displayImage(user.headimg, user_image);
                }
            }
        }
        else if (requestCode == LoginActivity.REQUEST_LOGIN) {
            if (resultCode == LoginActivity.RESULT_LOGIN_SUCESS) {
                // Redraws at once when login succeeds, on top of any onLogin callback the
                // controller delivers.
                setViews(true);
            }
        }
    }

    /**
     * 根据登录状态刷新各控件
     *
     * @param isLogin
     */
    public void setViews(boolean isLogin) {
        LogWriter.print("islogin :"+isLogin);
        // Visibility is set first, so the rows are right even when no user object is available and
        // no text gets filled.
        MenuHide(isLogin);
        if (isLogin) {
            User user = accountController.getCurrentLoginUser();
            // If the state is logged in but the user is null, only the menu visibility changes and
            // the earlier texts stay.
            if(user!=null){
                // The texts are built by concatenation: integral 120 gives "120积分", and credit 5
                // gives "5学分".
                account_tv_integral.setText(user.integral+"积分");
                accoount_tv_credit.setText(user.credit+"学分");
                // An empty name shows a prompt instead; tapping the label then opens personal
                // information, because the user is logged in.
                if (TextUtils.isEmpty(user.name)){
                    account_bt_login_regiest.setText("点击添加姓名");
                }
                else {
                    account_bt_login_regiest.setText(user.name);
                }
                if (!TextUtils.isEmpty(user.headimg)){
                    ImageLoadHelper.getImageLoader().displayImage(user.headimg, user_image);
                }
                else {
                    // Resetting to the default drawable keeps a previous avatar from staying on
                    // screen.
                    user_image.setImageResource(R.drawable.person_heard);
                }
            }
        }else  {
            // The logged-out state resets only the label and avatar; the points and credit texts
            // keep their old values, but MenuHide hides their rows.
            account_bt_login_regiest.setText(R.string.btn_login_regiest);
            user_image.setImageResource(R.drawable.person_heard);
        }

    }

    @Override
    public void onLogin(User user) {
        setViews(true);
    }

    @Override
    public void onLogut() {
        setViews(false);
    }

    @Override
    public void onUserRefresh(User user) {
        // Re-reads isLogin rather than assuming the user is logged in, so a refresh can also draw
        // the logged-out state.
        setViews(accountController.isLogin());
    }

    /*
    初始化控件
     */
    private void initView(View view) {
        // ll_integral and ll_credit are only shown or hidden; no click listener is set on them.
        ll_integral = (LinearLayout) view.findViewById(R.id.ll_integral);
        ll_watch_history = (LinearLayout) view.findViewById(R.id.ll_wathch_history);
        ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
        ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
        ll_collection = (LinearLayout) view.findViewById(R.id.ll__my_collection);
        ll_credit = (LinearLayout) view.findViewById(R.id.ll_credit);
        ll_suggestion = (LinearLayout) view.findViewById(R.id.ll_suggestion);
        ll_my_post = (LinearLayout) view.findViewById(R.id.ll_my_post);
        ll_watch_history.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        ll_collection.setOnClickListener(this);
        ll_suggestion.setOnClickListener(this);
        ll_my_post.setOnClickListener(this);
        account_bt_login_regiest = (TextView) view.findViewById(R.id.account_bt_login_regiest);
        accoount_tv_credit = (TextView) view.findViewById(R.id.accoount_tv_credit);
        account_tv_integral = (TextView) view.findViewById(R.id.account_tv_integral);
        user_image = (ImageView) view.findViewById(R.id.user_image);
        v_invite = view.findViewById(R.id.v_invite);
        v_integral = view.findViewById(R.id.v_integral);
        v_watch_history = view.findViewById(R.id.v_watch_history);
        v_collection = view.findViewById(R.id.v_collection);
        v_post = view.findViewById(R.id.v_post);
        // Both the avatar and the name label go to onClick, which branches on the login state.
        user_image.setOnClickListener(this);
        account_bt_login_regiest.setOnClickListener(this);
    }
    /**
     * 各项Menu显示状态
     *
     * @param isLogin
     */
    public void MenuHide(boolean isLogin) {
        // 根据登录状态，各项Menu显示或隐藏
        if (isLogin) {
            // ll_share, ll_setting and ll_suggestion are not touched here, so they stay visible in
            // both states.
            ll_credit.setVisibility(View.VISIBLE);
            ll_integral.setVisibility(View.VISIBLE);
            ll_watch_history.setVisibility(View.VISIBLE);
            ll_collection.setVisibility(View.VISIBLE);
            ll_my_post.setVisibility(View.VISIBLE);
            v_invite.setVisibility(View.VISIBLE);
            v_integral.setVisibility(View.VISIBLE);
            v_watch_history.setVisibility(View.VISIBLE);
            v_collection.setVisibility(View.VISIBLE);
            v_post.setVisibility(View.VISIBLE);
        } else {
            ll_credit.setVisibility(View.GONE);
            ll_watch_history.setVisibility(View.GONE);
            ll_integral.setVisibility(View.GONE);
            ll_collection.setVisibility(View.GONE);
            ll_my_post.setVisibility(View.GONE);
            v_invite.setVisibility(View.GONE);
            v_integral.setVisibility(View.GONE);
            v_watch_history.setVisibility(View.GONE);
            v_collection.setVisibility(View.GONE);
            v_post.setVisibility(View.GONE);
        }
    }

}
