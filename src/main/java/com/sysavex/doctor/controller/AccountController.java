/*
 * Keeps track of the signed-in user and wraps every account-related server call. A process-wide
 * singleton restores the saved User from a private file at startup, attaches its token as the
 * "atk" auth parameter on HttpClient, and refreshes the profile from the server. Each request
 * method calls onTaskStart, checks its inputs, posts RequestParams through HttpClient, and in a
 * NetworkResponse callback parses the reply and reports success or failure to the caller's
 * TaskListener. Login, logout, profile refresh and photo upload also update the shared
 * currentLoginUser, tell registered AuthStateChangedListeners, and rewrite the saved user file on
 * a background thread.
 */
package com.sysavex.doctor.controller;

import android.content.Context;
import android.text.TextUtils;

import com.sysavex.doctor.MainApplication;
import com.sysavex.doctor.json.ActionParser;
import com.sysavex.doctor.json.AliPayParser;
import com.sysavex.doctor.json.CheckUpdateParser;
import com.sysavex.doctor.json.CollectionParser;
import com.sysavex.doctor.json.JsonParser;
import com.sysavex.doctor.json.LoginParser;
import com.sysavex.doctor.json.OnlineCourseParser;
import com.sysavex.doctor.json.UploadUserPhotoParser;
import com.sysavex.doctor.json.UserInfoParser;
import com.sysavex.doctor.json.WatchHistoryParser;
import com.sysavex.doctor.json.WeiXinPayParser;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.Lecturer;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.model.UpdateCheck;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.net.API;
import com.sysavex.doctor.net.HttpClient;
import com.sysavex.doctor.net.NetworkResponse;
import com.sysavex.doctor.receiver.PushReceiver;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.LogWriter;
import com.sysavex.doctor.utils.SecurityUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton that owns the login state. Start it with getInstance, because the private constructor
 * is what loads the saved user and registers its token.
 */
public class AccountController {

    /**
     * Lazily created single instance. It is also read directly inside personInfoNameUpdate's
     * callback, so getInstance must have run before that callback fires.
     */
    private static AccountController accountController;

    private HttpClient httpClient = HttpClient.getInstance();
    /**
     * Set to true by the constructor (when a saved user exists) and by loginSuccess, and set to
     * false by logout. Callbacks check it so they skip refresh work once the user has logged out.
     */
    private boolean hasLogin;
    /**
     * The live User object that callbacks compare by reference. loginSuccess and logout replace it
     * rather than change it, which lets replies that were requested for an older user be
     * recognised and dropped.
     */
    private User currentLoginUser;

    /**
     * Listeners are notified in the order they were added. add does not check for duplicates, so
     * adding the same listener twice makes it fire twice, and remove takes out only one
     * occurrence.
     */
    private List<AuthStateChangedListener> authStateChangedListenerList = new ArrayList<AuthStateChangedListener>();

    private AccountController() {
        // readUser returns null when no saved file exists or the file cannot be read, and that
        // null takes the logged-out branch below.
        currentLoginUser = readUser();
        if (currentLoginUser != null) {
            hasLogin = true;
            // Restores the saved token as the "atk" auth parameter, so HttpClient can use it
            // before any fresh login happens.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("atk", currentLoginUser.token);
            httpClient.addAuthParams(params);
            // This is safe only here, inside the non-null branch, because refreshUserData reads
            // currentLoginUser.token without a null check.
            refreshUserData();
        } else {
            hasLogin = false;
        }
    }

    /**
     * Double-checked creation: the unsynchronised outer test skips the lock once the instance
     * exists, and the inner test stops two threads that both saw null from building two
     * controllers.
     */
    public static AccountController getInstance() {
        if (accountController == null) {
            synchronized (AccountController.class) {
                if (accountController == null) {
                    accountController = new AccountController();
                }
            }
        }
        return accountController;
    }

    public boolean isLogin() {
        return hasLogin;
    }

    public User getCurrentLoginUser() {
        return currentLoginUser;
    }

    /**
     * Null listeners are ignored, so the notify loops never see a null entry.
     */
    public void addAuthStateChangedListener(AuthStateChangedListener listener) {
        if (listener != null) {
            authStateChangedListenerList.add(listener);
        }
    }

    public void removeAuthStateChangedListener(AuthStateChangedListener listener) {
        if (listener != null) {
            authStateChangedListenerList.remove(listener);
        }
    }

    /**
     * Requests an SMS verification code for phoneNumber. An empty number fails at once with code 1
     * and calls onTaskFinish directly, because no request is sent. If the request is sent, the
     * listener must be non-null, since onSuccess uses it without a check.
     */
    public void getCaptcha(String phoneNumber, final CaptchaType captchaType, final TaskListener<String> taskListener) {
        if (taskListener != null) {
            taskListener.onTaskStart();
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            if (taskListener != null) {
                taskListener.onTaskFaild(1, "手机号不能为空!");
                taskListener.onTaskFinish();
            }
        } else {
            RequestParams params = new RequestParams();
            params.add("phone", phoneNumber);
            params.add("tms", "1");
            // The "reqmode" value is "1" for CaptchaType.Register and "2" for any other type,
            // which means Modify.
            params.add("reqmode", captchaType == CaptchaType.Register ? "1" : "2");
            httpClient.post(API.captcha(), params, new NetworkResponse(taskListener) {
                @Override
                public void onSuccess(String data) {
                    LogUtils.debug(data);
                    ActionParser parser = new ActionParser(data);
                    if (parser.getResultCode() == JsonParser.OK) {
                        // On success the listener gets parser.getCode() from the reply, not a
                        // message.
                        taskListener.onTaskSuccess(parser.getCode());
                    } else {
                        taskListener.onTaskFaild(1, parser.getMsg());
                    }
                }
            });
        }
    }
    /**
     * Sends a phone number and the code the user typed to the server for checking. The phone check
     * runs first, so if both fields are empty only the phone-number message is reported. On
     * success the listener receives the server's message text.
     */
    public void CompareCaptcha(String phoneNumber, String captcha, final CaptchaType captchaType, final TaskListener<String> taskListener) {
        if (taskListener != null) {
            taskListener.onTaskStart();
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            if (taskListener != null) {
                taskListener.onTaskFaild(1, "手机号不能为空!");
                taskListener.onTaskFinish();
            }
        } else if (TextUtils.isEmpty(captcha)) {
            if (taskListener != null) {
                taskListener.onTaskFaild(1, "验证码不能为空!");
                taskListener.onTaskFinish();
            }
        } else {
            RequestParams params = new RequestParams();
            params.add("phone", phoneNumber);
            params.add("code", captcha);
            params.add("reqmode", captchaType == CaptchaType.Register ? "1" : "2");
            httpClient.post(API.CompareCatcha(), params, new NetworkResponse(taskListener) {
                @Override
                public void onSuccess(String data) {
                    LoginParser parser = new LoginParser(data);
                    if (parser.getResultCode() == JsonParser.OK) {
                        taskListener.onTaskSuccess(parser.getMsg());
                    } else {
                        taskListener.onTaskFaild(1, parser.getMsg());
                    }
                }
            });
        }
    }
    /**
     * Registers an account. All three empty-field messages are concatenated. For example, an empty
     * password and an empty captcha give "密码不能为空!验证码不能为空!". An empty phone alone gives just the
     * phone message. identity is sent as is, without any check.
     */
    public void register(final String phoneNumber, final String password, String captcha, String identity, final TaskListener<User> taskListener) {
        if (taskListener != null) {
            taskListener.onTaskStart();
        }
        String errorMsg = null;
        if (TextUtils.isEmpty(phoneNumber)) {
            errorMsg = "手机号不能为空!";
        }
        if (TextUtils.isEmpty(password)) {
            errorMsg = (errorMsg == null ? "" : errorMsg) + "密码不能为空!";
        }
        if (TextUtils.isEmpty(captcha)) {
            errorMsg = (errorMsg == null ? "" : errorMsg) + "验证码不能为空!";
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            if (taskListener != null) {
                taskListener.onTaskFaild(1, errorMsg);
                taskListener.onTaskFinish();
            }
        } else {
            RequestParams params = new RequestParams();
            params.add("phone", phoneNumber);
            // The raw password is passed through SecurityUtils.md5 before it is sent. login,
            // modifyPassword and resetPassword do the same.
            params.add("ptxt", SecurityUtils.md5(password));
            params.add("code", captcha);
            params.add("did", MainApplication.getDeviceId_2());
            params.add("platfrom", "android");
            params.add("identity", identity);

            httpClient.post(API.register(), params, new NetworkResponse(taskListener) {
                @Override
                public void onSuccess(String data) {
                    LoginParser parser = new LoginParser(data);

                    if (parser.getResultCode() == JsonParser.OK) {
                        // Only a reply with user type 1 goes through loginSuccess, which sets the
                        // token, the auth parameters, the listener notifications, the saved file
                        // and the profile refresh.
                        if (parser.getUserType() == 1){
                            loginSuccess(phoneNumber, password, parser.getToken(), parser.isBethune());
                            // Forces isBethune to true after loginSuccess has stored
                            // parser.isBethune(), so the server flag is overwritten for this path.
                            currentLoginUser.isBethune = true;//是白求恩用户
                            taskListener.onTaskSuccess(currentLoginUser);

                        }else{
                            // Any other user type gets a new, token-less User handed to the
                            // listener. hasLogin, the auth parameters and the saved file are left
                            // unchanged, and AuthStateChangedListeners are not notified.
                            currentLoginUser = new User();
                            currentLoginUser.isBethune = false;
                            taskListener.onTaskSuccess(currentLoginUser);
                        }
                    } else {
                        taskListener.onTaskFaild(1, parser.getMsg());
                    }
                }
            });
        }
    }
    /**
     * Posts the name and identity to the profile-update endpoint. The empty-name branch has no
     * body, so an empty name is still sent.
     */
    public void personInfoNameUpdate(String name, String identity,TaskListener<String> taskListener){
        if (taskListener != null){
            taskListener.onTaskStart();
        }
        if (TextUtils.isEmpty(name)) {

        }
        RequestParams requestParams = new RequestParams();
        requestParams.add("name",name);
        requestParams.add("identity",identity);
        httpClient.post(API.presonInfoUpdate(), requestParams, new NetworkResponse(taskListener) {
            @Override
            public void onSuccess(String data) {
                LogUtils.debug("个人信息姓名的修改--->"+data);
                ActionParser actionParser = new ActionParser(data);
                if (actionParser.getResultCode() == JsonParser.OK){
                    taskListener.onTaskSuccess(actionParser.getMsg());
                }else{
                    taskListener.onTaskFaild(1, actionParser.getMsg());
                }

                // Runs after both success and failure replies. It calls refreshUserData through
                // the static instance only while still logged in, because refreshUserData reads
                // currentLoginUser.token.
                if (hasLogin) {//回复到达前用户已退出，就不再刷新
                    accountController.refreshUserData();
                }

            }
        });

    }

    /**
     * Logs in with a phone number and password. Both checks assign the same variable, so when both
     * fields are empty the password message replaces the phone message.
     */
    public void login(final String phone, final String password, final TaskListener<User> taskListener) {
        if (taskListener != null) {
            taskListener.onTaskStart();
        }
        String erroMsg = null;
        if (TextUtils.isEmpty(phone)) {
            erroMsg = "手机号码不能为空!";
        }
        if (TextUtils.isEmpty(password)) {
            erroMsg = "密码不能为空!";
        }

        if (!TextUtils.isEmpty(erroMsg)) {
            if (taskListener != null) {
                taskListener.onTaskFaild(1, erroMsg);
                taskListener.onTaskFinish();
            }
        } else {
            RequestParams params = new RequestParams();
            params.add("phone", phone);
            params.add("ptxt", SecurityUtils.md5(password));
            // Sends the value from MainApplication.getDeviceId_2() as "did". register and
            // pushToken send the same value.
            params.add("did", MainApplication.getDeviceId_2());

            httpClient.post(API.login(), params, new NetworkResponse(taskListener) {
                @Override
                public void onSuccess(String data) {
                    LogUtils.debug("登录的data--->");
                    LoginParser parser = new LoginParser(data);

                    if (parser.getResultCode() == JsonParser.OK) {
                        // loginSuccess replaces currentLoginUser, so the listener receives the new
                        // object, which holds only phone, token and isBethune until the refresh
                        // reply fills in the rest.
                        loginSuccess(phone, password, parser.getToken(), parser.isBethune());
                        taskListener.onTaskSuccess(currentLoginUser);
                    } else {
                        taskListener.onTaskFaild(1, parser.getMsg());
                    }
                }
            });
        }
    }
    /**
     * 微信支付
     * @param taskListener
     *
     */

    public void weixinPay(String id, String body, final TaskListener<String> taskListener){
        // Places a WeChat pay order for item id. Only an empty body is rejected before the
        // request, and id is sent unchecked.
        if (taskListener != null) {
            taskListener.onTaskStart();
        }
        String erroMsg = null;
        if (TextUtils.isEmpty(body)) {
            erroMsg = "商品描述不能为空!";
        }


        if (!TextUtils.isEmpty(erroMsg)) {
            if (taskListener != null) {
                taskListener.onTaskFaild(1, erroMsg);
                taskListener.onTaskFinish();
            }
        }else {

            RequestParams params = new RequestParams();
            params.add("body", body);
            // "paytype" 1 marks this request as the WeChat one, and aliPay sends 0. Both send
            // "device" 1.
            params.add("device","1");
            params.add("id",id);
            params.add("paytype", "1");
            httpClient.post(API.weixinPay(), params, new NetworkResponse(taskListener) {
                @Override
                public void onSuccess(String data) {
                    LogUtils.debug("微信统一下单的data--->" + data);
                    WeiXinPayParser weiXinPayParser = new WeiXinPayParser(data);
                    // The listener receives the prepay id from the reply.
                    if (weiXinPayParser.getResultCode() == 1){
                        taskListener.onTaskSuccess(weiXinPayParser.getPrepay_id());
                    }else{
                        taskListener.onTaskFaild(1,weiXinPayParser.getMsg());
                    }

                }
            });
        }


    }
    /**
     * 支付宝支付
     * @param taskListener
     */
    public void aliPay(String id, final TaskListener<String> taskListener){
        // Places an Alipay order for item id. erroMsg is never assigned, so the request is always
        // sent.
        if (taskListener != null) {
            taskListener.onTaskStart();
        }
        String erroMsg = null;

        if (!TextUtils.isEmpty(erroMsg)) {
            if (taskListener != null) {
                taskListener.onTaskFaild(1, erroMsg);
                taskListener.onTaskFinish();
            }
        }else {

            RequestParams params = new RequestParams();
            params.add("paytype", "0");
            params.add("device","1");
            params.add("id",id);
            httpClient.post(API.aliPay(), params, new NetworkResponse(taskListener) {
                @Override
                public void onSuccess(String data) {
                    LogUtils.debug("支付宝下单的data--->" + data);
                    AliPayParser aliPayParser = new AliPayParser(data);
                    if (aliPayParser.getResultCode() == 1){
                        // The listener receives the out_trade_no value from the reply.
                        taskListener.onTaskSuccess(aliPayParser.getOut_trade_no());
                    }else{
                        taskListener.onTaskFaild(1,aliPayParser.getMsg());
                    }


                }
            });
        }

    }

    /**
     * Fetches the purchased courses as a single page: id 0, opt "up", size 100.
     */
    public void purchaseHistory(final TaskListener<List<OnlineCourse>> taskListener){
        if (taskListener != null) {
            taskListener.onTaskStart();
        }
        RequestParams requestParams = new RequestParams();
        requestParams.add("id","0");
        requestParams.add("opt","up");
        requestParams.add("size","100");
        httpClient.post(API.purchaseHistory(), requestParams, new NetworkResponse(taskListener) {

            @Override
            public void onSuccess(String data) {
                // A null reply body produces no success or failure callback from this method.
                if (data != null){
                    LogUtils.debug("购买历史的data--->"+data);
                    OnlineCourseParser onlineCourseParser = new OnlineCourseParser(data);
                    if (onlineCourseParser.getResultCode() == 1){
                        taskListener.onTaskSuccess(onlineCourseParser.getOnlineCourses());
                    }else{
                        taskListener.onTaskFaild(1,onlineCourseParser.getMsg());
                    }
                }

            }
        });
    }

    /**
     * Synchronised with writeUser, so it cannot run while a background write holds the lock. A
     * write thread that starts later still reads currentLoginUser, which is now null, and
     * writeUser skips null, so no file is recreated by such a thread.
     */
    public synchronized void logout() {
        hasLogin = false;
        currentLoginUser = null;
        deleteUser();
        // Removes the "atk" token from HttpClient, so later requests go out without it.
        httpClient.clearAuthParams();

        // Listeners are notified after all state has been cleared, so any isLogin or
        // getCurrentLoginUser call they make sees the logged-out state.
        for (AuthStateChangedListener listener : authStateChangedListenerList) {
            listener.onLogut();
        }
    }

    /**
     * Changes the password of the signed-in user. The checks run in order and each overwrites the
     * last, so a missing login takes precedence. For example, an empty new password while logged
     * out reports "未登陆用户不能修改密码!".
     */
    public void modifyPassword(String oldPassword, String newPassword, final TaskListener<String> taskListener) {
        if (taskListener != null) {
            taskListener.onTaskStart();
        }
        String errorMsg = null;
        if (TextUtils.isEmpty(oldPassword)) {
            errorMsg = "旧密码不能为空!";
        }
        if (TextUtils.isEmpty(newPassword)) {
            errorMsg = "新密码不能为空!";
        }
        if (currentLoginUser == null) {
            errorMsg = "未登陆用户不能修改密码!";
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            if (taskListener != null) {
                taskListener.onTaskFaild(1, errorMsg);
                taskListener.onTaskFinish();
            }
        }else{

            RequestParams params = new RequestParams();
            params.add("oldptxt", SecurityUtils.md5(oldPassword));
            // This check guarantees currentLoginUser is non-null here. The token is sent
            // explicitly as "atk" in addition to the auth parameters.
            params.add("atk", currentLoginUser.token);
            params.add("newptxt", SecurityUtils.md5(newPassword));

            httpClient.post(API.modifyPassword(), params, new NetworkResponse(taskListener) {
                @Override
                public void onSuccess(String data) {
                    LogUtils.debug("修改密码的数据---》" + data);
                    ActionParser actionParser = new ActionParser(data);
                    if (actionParser.getResultCode() == JsonParser.OK) {
                        // On success the listener gets the reply's data field rather than its
                        // message.
                        taskListener.onTaskSuccess(actionParser.getData());
                    } else {
                        taskListener.onTaskFaild(1, actionParser.getMsg());
                    }
                }
            });
        }


    }

    /**
     * Resets a password by phone number and SMS code, with no login needed. The last failing check
     * wins. For example, an empty phone and an empty captcha report only "验证码不能为空!".
     */
    public void resetPassword(String phoneNumber, String newPassword, String captcha, final TaskListener<String> taskListener) {
        if (taskListener != null) {
            taskListener.onTaskStart();
        }
        String errorMsg = null;
        if (TextUtils.isEmpty(phoneNumber)) {
            errorMsg = "手机号不能为空!";
        }

        if (TextUtils.isEmpty(newPassword)) {
            errorMsg = "新密码不能为空!";
        }

        if (TextUtils.isEmpty(captcha)) {
            errorMsg = "验证码不能为空!";
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            if (taskListener != null) {
                taskListener.onTaskFaild(1, errorMsg);
                taskListener.onTaskFinish();
            }
        } else {
            RequestParams params = new RequestParams();
            params.add("phone", phoneNumber);
            params.add("newptxt", SecurityUtils.md5(newPassword));
            params.add("code", captcha);
            httpClient.post(API.resetPassword(), params, new NetworkResponse(taskListener) {
                @Override
                public void onSuccess(String data) {
                    LogUtils.debug(data);
                    ActionParser parser = new ActionParser(data);
                    if (parser.getResultCode() == JsonParser.OK) {
                        taskListener.onTaskSuccess(parser.getMsg());
                    } else {
                        taskListener.onTaskFaild(1, parser.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Uploads raw image bytes as the new avatar. There is no onTaskStart call or input check here,
     * and the User is captured before the upload starts.
     */
    public void uploadUserPhoto(byte[] data, final TaskListener<User> taskListener) {
        final User user = currentLoginUser;
        httpClient.uploadFile(API.uploadUserPhoto(), data, new NetworkResponse(taskListener) {
            @Override
            public void onSuccess(String data) {
                LogUtils.debug(data);
                // A reference comparison: after a logout (current user null) or a new login (a
                // different object), the reply is dropped without calling the listener.
                if (user != currentLoginUser) {//上传期间用户已退出或换了账号
                    return;
                }
                UploadUserPhotoParser parser = new UploadUserPhotoParser(data);
                if (parser.getResultCode() == JsonParser.OK) {
                    // Only the headimg field is updated locally. The listener and the
                    // AuthStateChangedListeners receive the same live User object.
                    currentLoginUser.headimg = parser.getHeadimg();
                    taskListener.onTaskSuccess(currentLoginUser);
                    for (AuthStateChangedListener listener : authStateChangedListenerList) {
                        listener.onUserRefresh(currentLoginUser);
                    }
                    // The file write runs off the callback thread. It writes whatever
                    // currentLoginUser holds when the thread runs.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            writeUser(currentLoginUser);
                        }
                    }).start();
                } else {
                    taskListener.onTaskFaild(1, parser.getMsg());
                }
            }
        });
    }

    /**
     * Sends feedback content with the given phone number and atk. When both fields are empty, the
     * empty-content message is the one reported.
     */
    public void submitFeedback(String atk, String phone, String content, final TaskListener<String> taskListener) {
        if (taskListener != null) {
            taskListener.onTaskStart();

        }
        String errorMsg = null;
        if (TextUtils.isEmpty(phone)) {
            errorMsg = "手机号不能为空!";
        }
        if (TextUtils.isEmpty(content)) {
            errorMsg = "反馈内容不能为空!";
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            if (taskListener != null) {
                taskListener.onTaskFaild(1, errorMsg);
                taskListener.onTaskFinish();
            }
        } else {
            RequestParams params = new RequestParams();
            // Uses the caller-supplied atk, not the stored token.
            params.add("atk", atk);
            params.add("phone", phone);
            params.add("content", content);
            httpClient.post(API.feedBack(), params, new NetworkResponse(taskListener) {
                @Override
                public void onSuccess(String data) {
                    LogUtils.debug("反馈内容的data---->" + data);
                    ActionParser parser = new ActionParser(data);
                    if (parser.getResultCode() == JsonParser.OK) {
                        taskListener.onTaskSuccess(parser.getMsg());
                    } else {
                        taskListener.onTaskFaild(1, parser.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Pulls the full profile for the current user and updates it in place. The caller must be
     * logged in, because the token is read from currentLoginUser without a check. It is called
     * from the constructor, loginSuccess and personInfoNameUpdate.
     */
    public void refreshUserData() {
        // Captured so the callback can detect a logout or an account switch that happened while
        // the request was in flight.
        final User user = currentLoginUser;
        RequestParams params = new RequestParams();
        params.add("atk", currentLoginUser.token);

        // NetworkResponse gets a null listener, so the only effects are the field updates and the
        // listener notifications below.
        httpClient.post(API.userInfo(), params, new NetworkResponse(null) {
            @Override
            public void onSuccess(String data) {
                LogUtils.debug("获取到的用户的信息--->" + data);
                // A reply is applied only when the result code is 1 and the same User object is
                // still current. For example, a logout before the reply sets currentLoginUser to
                // null, so user == currentLoginUser is false and the data is discarded.
                UserInfoParser parser = new UserInfoParser(data);
                // 发出请求后用户已退出或换了账号，丢弃这个旧的回复
                if (parser.getResultCode() == 1 && user == currentLoginUser) {
                    currentLoginUser.phone = parser.getPhone();
                    currentLoginUser.name = parser.getName();
                    currentLoginUser.headimg = parser.getHeadimg();
                    currentLoginUser.medical_addr = parser.getMedical_addr();
                    currentLoginUser.identity = parser.getIdentity();
                    currentLoginUser.integral = parser.getIntegral();
                    currentLoginUser.credit = parser.getCredit();
                    currentLoginUser.user_type = parser.getUser_type();
                    for (AuthStateChangedListener listener : authStateChangedListenerList) {
                        listener.onUserRefresh(currentLoginUser);
                    }
                    // The updated profile is saved on a separate thread, so the file I/O does not
                    // run in the response callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            writeUser(currentLoginUser);
                        }
                    }).start();
                }
            }
        });

    }

    /**
     * Reads the serialized User from the app's private file. It returns null when the file does
     * not exist or when any caught exception occurs, such as an unreadable stream or an object of
     * another class.
     */
    private User readUser() {
        User result = null;
        try {
            File file = MainApplication.getInstance().getFileStreamPath(USER_DATA_FILE_NAME);
            if (file.exists()) {
                // The existence check comes first, so a missing file is the normal first-launch
                // case and does not raise FileNotFoundException.
                FileInputStream fileInputStream = MainApplication.getInstance().openFileInput(USER_DATA_FILE_NAME);
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                result = (User) objectInputStream.readObject();
                objectInputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Synchronised so that the write threads started by loginSuccess, refreshUserData and
     * uploadUserPhoto never write the file at the same time. A null user writes nothing.
     */
    private synchronized void writeUser(User user) {
        LogWriter.print("写入用户数据");
        if (user != null) {
            try {
                // MODE_PRIVATE replaces any earlier content, so the file always holds a single
                // User object, which is what readUser expects.
                FileOutputStream fileOutputStream = MainApplication.getInstance().openFileOutput(USER_DATA_FILE_NAME, Context.MODE_PRIVATE);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(user);
                objectOutputStream.close();
            } catch (IOException e) {
                LogWriter.print("写入用户数据时发生了IOException");
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception from deleting the file is printed and ignored, so logout always carries on to
     * clear the auth parameters and notify listeners.
     */
    private void deleteUser() {
        try {
            MainApplication.getInstance().deleteFile(USER_DATA_FILE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared success path for login and for type-1 registration. The password parameter is
     * accepted but not stored on the User.
     */
    private void loginSuccess(String phone, String password, String token, boolean isBethune) {
        hasLogin = true;
        // A new object rather than an edit of the old one, so replies still pending for the
        // previous user fail the reference checks in refreshUserData and uploadUserPhoto.
        currentLoginUser = new User();
        currentLoginUser.phone = phone;
        currentLoginUser.token = token;
        currentLoginUser.isBethune = isBethune;//檢查該用戶是否是白求恩用戶？

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("atk", token);
        // The token is registered before listeners are notified, so any request a listener makes
        // from onLogin already carries "atk".
        httpClient.addAuthParams(params);
        for (AuthStateChangedListener listener : authStateChangedListenerList) {
            listener.onLogin(currentLoginUser);
        }

        // The background write reads currentLoginUser when it runs, so it may save the partial
        // user or a later state.
        new Thread(new Runnable() {
            @Override
            public void run() {
                writeUser(currentLoginUser);
            }
        }).start();

        // Must come after currentLoginUser has been assigned, because refreshUserData reads its
        // token and captures it for the staleness check.
        refreshUserData();
    }

    /**
     * Asks the server whether a newer build exists, sending the version code from
     * MainApplication.getVersionCode(), and hands the parsed UpdateCheck to the listener.
     */
    public void upgrade(final TaskListener<UpdateCheck> taskListener) {
        if (taskListener != null) {
            taskListener.onTaskStart();
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("version", MainApplication.getVersionCode());
        LogUtils.debug(MainApplication.getVersionCode() + "当前版本");
        // ctype is the fixed string "2" on every call.
        requestParams.put("ctype", "2");
        httpClient.post(API.upgrade(), requestParams, new NetworkResponse(taskListener) {
            @Override
            public void onSuccess(String data) {
                LogUtils.debug("app升级--->" + data);
                CheckUpdateParser checkUpdateParser = new CheckUpdateParser(data);
                if (checkUpdateParser.getResultCode() == JsonParser.OK) {
                    taskListener.onTaskSuccess(checkUpdateParser.getUpdateCheck());
                } else {
                    taskListener.onTaskFaild(1, checkUpdateParser.getMsg());
                }
            }
        });
    }

    /**
     * Fetches one page of favourites for a category. id, opt and size are passed through as
     * strings for the server's paging. collectCategory must be non-null, because its id is read
     * without a check.
     */
    public void getGollectionList(CollectCategory collectCategory,final int id,String opt, int size, final TaskListener<List<BaseSearch>> taskListener){
        if (taskListener != null) {
            taskListener.onTaskStart();
        }
        RequestParams requestParams = new RequestParams();
        // The category's numeric id becomes "type". For example, BloodVessel sends "4".
        requestParams.add("type", String.valueOf(collectCategory.getId()));
        requestParams.add("id", "" + id);
        requestParams.add("opt", opt);
        requestParams.add("size", "" + size);
        httpClient.post(API.collectionList(), requestParams, new NetworkResponse(taskListener) {
            @Override
            public void onSuccess(String data) {
                if (data != null){
                    LogUtils.debug("收藏--->"+ data);
                    CollectionParser collectionParser = new CollectionParser(data);
                    if (collectionParser.getResultCode() == JsonParser.OK){
                        taskListener.onTaskSuccess(collectionParser.getBaseSearches());
                    }else{
                        taskListener.onTaskFaild(1,collectionParser.getMsg());
                    }
                }

            }
        });
    }

    /**
     * Fetches watch history starting from id 0, with opt "down".
     */
    public void getWatchHistory(final TaskListener<Lecturer> taskListener){
        if (taskListener != null) {
            taskListener.onTaskStart();
        }
        RequestParams params = new RequestParams();
        params.add("id","0");
        params.add("opt","down");
        // This size string is the decimal form of Integer.MAX_VALUE.
        params.add("size","2147483647");
        httpClient.post(API.watchHistory(), params, new NetworkResponse(taskListener) {
            @Override
            public void onSuccess(String data) {
                if (data != null){
                    LogUtils.debug("观看历史--->"+data);
                    WatchHistoryParser watchHistoryParser = new WatchHistoryParser(data);
                    if (watchHistoryParser.getResultCode() == JsonParser.OK){
                        taskListener.onTaskSuccess(watchHistoryParser.getWatchHistory());
                    }else {
                        taskListener.onTaskFaild(1,watchHistoryParser.getMsg());
                    }
                }

            }

        });


    }

    /**
     * Removes one favourite, identified by category and item id, using the same "type" encoding as
     * getGollectionList.
     */
    public void noKeep(CollectCategory collectCategory,int id, final TaskListener<String> taskListener){
        if (taskListener != null) {
            taskListener.onTaskStart();
        }
        RequestParams requestParams = new RequestParams();
        requestParams.add("type",String.valueOf(collectCategory.getId()));
        requestParams.add("id",""+id);
        httpClient.post(API.noKeep(),requestParams,new NetworkResponse(taskListener) {
            @Override
            public void onSuccess(String data) {
                if (data != null){
                    LogUtils.debug("取消收藏--->"+data);
                    ActionParser actionParser = new ActionParser(data);
                    if (actionParser.getResultCode() == JsonParser.OK){
                        taskListener.onTaskSuccess(actionParser.getMsg());
                    }else{
                        taskListener.onTaskFaild(1,actionParser.getMsg());
                    }
                }

            }
        });
    }
    /**
     * Reports the push client id from PushReceiver.getcid() together with the device id. It calls
     * no onTaskStart and has no listener parameter.
     */
    public void  pushToken(){
        RequestParams requestParams = new RequestParams();
        requestParams.add("cid",PushReceiver.getcid());
        requestParams.add("did",MainApplication.getDeviceId_2());
        // Constructed with a null listener. The reply is parsed only if the response object's own
        // taskListener is non-null.
        httpClient.post(API.pushToken(),requestParams,new NetworkResponse(null) {
            @Override
            public void onSuccess(String data) {
                if (taskListener != null){
                    ActionParser actionParser = new ActionParser(data);
                    if (actionParser.getResultCode() == JsonParser.OK){
                        taskListener.onTaskSuccess(actionParser.getMsg());
                    }else{
                        taskListener.onTaskFaild(1,actionParser.getMsg());
                    }
                }
            }
        });

    }

    /**
     * Selects the "reqmode" value in getCaptcha and CompareCaptcha: Register sends "1" and Modify
     * sends "2".
     */
    public enum CaptchaType {Register, Modify}

    /**
     * Favourite categories. Each pairs a display label with the id that is sent as the "type"
     * request parameter.
     */
    public enum CollectCategory {
        DietManage("指南", 1),
        HeartManage("文献", 2),
        BloodDialyze("新闻", 3),
        BloodVessel("课程", 4),
        MedicineCost("直播", 5);

        private String name;
        private int id;

        private CollectCategory(String name, int id) {
            this.name = name;
            this.id = id;
        }

        /**
         * This value, not the ordinal, is what goes over the wire, so reordering the constants
         * does not change requests.
         */
        public final int getId() {
            return id;
        }

        public final String getName() {
            return name;
        }
    }
    /**
     * Name of the app-private file that readUser, writeUser and deleteUser share. It holds a
     * single serialized User.
     */
    private static final String USER_DATA_FILE_NAME = "user.dat";

}
