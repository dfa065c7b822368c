/*
 * Drives the account screens end to end under Robolectric against a test server, whose store
 * (server().store()) is read to check what the app sent and seeded with upgrade offers. Each test
 * starts the app, taps and types on real views, follows each started screen with follow, and hands
 * results back with returnResult from the innermost screen outward, as the system would. Helpers
 * at the end wrap toasts, typing, holding a request mid-flight, the avatar popup and the upgrade
 * service, and read the saved user file and the HttpClient token through reflection. Tests that
 * call offerUpgrade put version 1 back in finally so later tests see no update.
 */
package com.sysavex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.net.HttpClient;
import com.sysavex.doctor.receiver.PushReceiver;
import com.sysavex.doctor.service.UpgradeService;
import com.sysavex.doctor.ui.MainActivity;
import com.sysavex.doctor.ui.account.AboutUsActivity;
import com.sysavex.doctor.ui.account.ChangeIdentityActivity;
import com.sysavex.doctor.ui.account.ChangeNameActivity;
import com.sysavex.doctor.ui.account.FeedbackActivity;
import com.sysavex.doctor.ui.account.LoginActivity;
import com.sysavex.doctor.ui.account.ModifyPasswordActivity;
import com.sysavex.doctor.ui.account.PersonalInformationActivity;
import com.sysavex.doctor.ui.account.RegiestTwoActivity;
import com.sysavex.doctor.ui.account.RegisterActivity;
import com.sysavex.doctor.ui.account.ResetPassWordActivity;
import com.sysavex.doctor.ui.account.ResetPassWordTwoActivity;
import com.sysavex.doctor.ui.account.SettingActivity;
import com.sysavex.doctor.ui.account.UserAgreementActivity;
import com.sysavex.doctor.utils.SecurityUtils;
import com.sysavex.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The account jobs J35–J40, J44–J49 and push, each from the app's start through its screens. */
public class AccountJobsTest extends AppTest {


	// ---- J35 register, J36 log in, J48 log out, J37 reset a forgotten password

	@Test
	public void j35RegisterWithPhoneCaptchaPasswordAndIdentity() {
		// A number that is not registered yet, so the server accepts it for registration.
		String phone = newPhone();
		MainActivity main = accountTab();
		// With nobody logged in, tapping the avatar opens registration.
		click(main.findViewById(R.id.user_image));
		RegisterActivity register = follow(main, RegisterActivity.class);
		View getCode = register.findViewById(R.id.btn_code);
		// One digit short keeps the code button disabled; the full number enables it.
		type(register.findViewById(R.id.ed_phone), phone.substring(1));
		assertFalse(getCode.isEnabled());
		type(register.findViewById(R.id.ed_phone), phone);
		assertTrue(getCode.isEnabled());
		click(getCode);
		// The store keys captchas by phone and a kind string: "1" here for registration, "2" in
		// the reset tests.
		idleUntil(() -> server().store().code(phone, "1") != null);
		// The button goes disabled while the resend countdown runs, so this also proves the
		// request was answered.
		idleUntil(() -> !getCode.isEnabled()); // the countdown runs
		assertEquals("验证码不能为空!", toastOf(register.findViewById(R.id.btn_next)));
		// Prefixing "x" makes a code that cannot match, to reach the server's mismatch toast.
		type(register.findViewById(R.id.ed_code), "x" + server().store().code(phone, "1"));
		assertEquals("验证码错误", toastOf(register.findViewById(R.id.btn_next)));
		type(register.findViewById(R.id.ed_code), server().store().code(phone, "1"));
		click(register.findViewById(R.id.btn_next));
		idleUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
		// Registration stays open, so the result has to travel back through it.
		assertFalse(register.isFinishing()); // it waits for step two's result
		RegiestTwoActivity two = follow(register, RegiestTwoActivity.class);

		type(two.findViewById(R.id.ed_register_password), "12345");
		assertEquals("密码长度6-16位，请重新输入", toastOf(two.findViewById(R.id.btn_register)));
		type(two.findViewById(R.id.ed_register_password), "abc12345");
		click(two.findViewById(R.id.btn_register));
		ChangeIdentityActivity identity = follow(two, ChangeIdentityActivity.class);
		click(identity.findViewById(R.id.tv_agreement));
		follow(identity, UserAgreementActivity.class);
		click(identity.findViewById(R.id.ll_doctor));
		click(identity.findViewById(R.id.btn_finish));
		idleUntil(identity::isFinishing);
		// Results go back innermost first: identity to step two, then step two to registration.
		returnResult(two, identity);
		returnResult(register, two);
		assertEquals(RegisterActivity.RESULT_REGISTER_SUCESS, shadowOf(register).getResultCode());

		Store.User user = server().store().user(phone);
		// The store keeps the md5 of the password, compared here with the app's own md5 helper.
		assertEquals(SecurityUtils.md5("abc12345"), user.ptxt);
		// The identity value stored after tapping ll_doctor during registration.
		assertEquals("2", user.identity);
		TextView name = main.findViewById(R.id.account_bt_login_regiest);
		idleUntil(() -> name.getText().toString().equals(user.name));
		// A fresh account shows 0 points, and the credit row is shown once someone is logged in.
		assertEquals("0积分", ((TextView) main.findViewById(R.id.account_tv_integral)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_credit).getVisibility());
	}

	@Test
	public void aRefusedCaptchaShowsTheServersReasonAndLeavesTheButtonUsable() {
		MainActivity main = accountTab();
		click(main.findViewById(R.id.user_image));
		RegisterActivity register = follow(main, RegisterActivity.class);
		// This number is already in the store (other tests log in with it), so the server refuses
		// a registration captcha.
		type(register.findViewById(R.id.ed_phone), "13800000001");
		assertEquals("该手机号已注册", toastOf(register.findViewById(R.id.btn_code)));
		// After a refusal the button must not be left disabled by a countdown.
		assertTrue(register.findViewById(R.id.btn_code).isEnabled());

		click(register.findViewById(R.id.bt_jumpLogin));
		LoginActivity login = follow(register, LoginActivity.class);
		click(login.findViewById(R.id.btn_forget_password));
		ResetPassWordActivity reset = follow(login, ResetPassWordActivity.class);
		String phone = newPhone();
		type(reset.findViewById(R.id.ed_phone), phone);
		assertEquals("该手机号未注册", toastOf(reset.findViewById(R.id.btn_code)));
		assertTrue(reset.findViewById(R.id.btn_code).isEnabled());
		// A refused reset leaves no kind "2" captcha in the store.
		assertNull(server().store().code(phone, "2"));
	}

	@Test
	public void fromTheLoginScreenToRegisteringAndBackToLogInTheAccountTabIsLoggedIn() {
		MainActivity main = accountTab();
		click(main.findViewById(R.id.account_bt_login_regiest));
		LoginActivity login = follow(main, LoginActivity.class);
		click(login.findViewById(R.id.btn_regiest_accounts));
		// Each screen waits for the result of the next, so the chain is unwound with returnResult
		// below.
		assertFalse(login.isFinishing()); // each screen waits for the result of the next
		RegisterActivity register = follow(login, RegisterActivity.class);
		click(register.findViewById(R.id.bt_jumpLogin));
		assertFalse(register.isFinishing());
		LoginActivity again = follow(register, LoginActivity.class);
		type(again.findViewById(R.id.ed_phone), "13800000002");
		type(again.findViewById(R.id.ed_password), "123456");
		assertEquals("登录成功!", toastOf(again.findViewById(R.id.btn_login)));
		returnResult(register, again);
		returnResult(login, register);
		returnResult(main, login);
		// The inner login screen sets the success code, which is read from the shadow of the outer
		// one after the results are passed back.
		assertEquals(LoginActivity.RESULT_LOGIN_SUCESS, shadowOf(login).getResultCode());
		TextView name = main.findViewById(R.id.account_bt_login_regiest);
		idleUntil(() -> name.getText().toString().equals("王护士"));
	}

	@Test
	public void backingOutOfRegisteringLeavesTheLoginScreenOpen() {
		MainActivity main = accountTab();
		click(main.findViewById(R.id.account_bt_login_regiest));
		LoginActivity login = follow(main, LoginActivity.class);
		click(login.findViewById(R.id.btn_regiest_accounts));
		RegisterActivity register = follow(login, RegisterActivity.class);
		// Back sets the cancel result; the login screen must then stay open.
		register.onBackPressed();
		assertEquals(RegisterActivity.RESULT_REGISTER_CANCEL, shadowOf(register).getResultCode());
		returnResult(login, register);
		assertFalse(login.isFinishing());
	}

	@Test
	public void j36LogInShowsTheUserAndCarriesTheToken() throws Exception {
		MainActivity main = accountTab();
		click(main.findViewById(R.id.account_bt_login_regiest));
		LoginActivity login = follow(main, LoginActivity.class);
		type(login.findViewById(R.id.ed_phone), "13800000002");
		// Five characters are rejected on the phone; "1234567" passes that check and reaches the
		// server, which answers with a wrong-password toast; "123456" is the stored password.
		type(login.findViewById(R.id.ed_password), "12345");
		assertEquals("密码长度6-16位,请重新输入", toastOf(login.findViewById(R.id.btn_login)));
		type(login.findViewById(R.id.ed_password), "1234567");
		assertEquals("密码错误", toastOf(login.findViewById(R.id.btn_login)));
		type(login.findViewById(R.id.ed_password), "123456");
		assertEquals("登录成功!", toastOf(login.findViewById(R.id.btn_login)));
		returnResult(main, login);

		TextView name = main.findViewById(R.id.account_bt_login_regiest);
		idleUntil(() -> name.getText().toString().equals("王护士"));
		assertEquals("40积分", ((TextView) main.findViewById(R.id.account_tv_integral)).getText().toString());
		assertEquals("2学分", ((TextView) main.findViewById(R.id.accoount_tv_credit)).getText().toString());
		// The logged-in user is written to user.dat once the login completes.
		idleUntil(() -> userFile().exists());
		// The atk token HttpClient now sends maps back, in the store, to the user who logged in.
		assertEquals("13800000002", server().store().userOfToken(atk()).phone);
	}

	@Test
	public void j48LogOutFromSettingsForgetsTheUser() throws Exception {
		MainActivity main = accountTab();
		login("13800000001");
		TextView name = main.findViewById(R.id.account_bt_login_regiest);
		idleUntil(() -> userFile().exists() && name.getText().toString().equals("李医生"));
		// Without this pause the late write could recreate user.dat after logging out and fail the
		// file check below.
		Thread.sleep(200); // the refreshed user is written on a worker thread
		assertNotNull(atk());
		click(main.findViewById(R.id.ll_setting));
		SettingActivity settings = follow(main, SettingActivity.class);
		View logOut = settings.findViewById(R.id.bt_Log_out);
		assertEquals(View.VISIBLE, logOut.getVisibility());
		click(logOut);

		// Logging out finishes the settings screen, forgets the user, deletes user.dat and clears
		// the token.
		assertTrue(settings.isFinishing());
		assertFalse(AccountController.getInstance().isLogin());
		assertFalse(userFile().exists());
		assertNull(atk());
		assertEquals("登录/注册", name.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.ll_credit).getVisibility());
		click(main.findViewById(R.id.ll_setting));
		settings = follow(main, SettingActivity.class);
		// Reopened while logged out, settings hides log out and change password.
		assertEquals(View.GONE, settings.findViewById(R.id.bt_Log_out).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.rl_modify_password).getVisibility());
	}

	@Test
	public void aSavedLoginIsRestoredAtTheNextStart() throws Exception {
		// register() returns the new account with its phone number first.
		String phone = register()[0];
		startApp();
		login(phone);
		// Lets any pending request finish so user.dat holds the final state before it is read.
		letRequestsInFlightAnswer();
		idleUntil(() -> userFile().exists());
		Thread.sleep(200);
		String token = atk();
		try (ObjectInputStream saved = new ObjectInputStream(new FileInputStream(userFile()))) {
			assertNull(((User) saved.readObject()).password); // no password is written to the file
		}

		freshAppState(); // the app's process ends; user.dat stays
		MainActivity main = accountTab();
		TextView name = main.findViewById(R.id.account_bt_login_regiest);
		idleUntil(() -> name.getText().toString().equals(server().store().user(phone).name));
		// The token comes back from user.dat without a new login.
		assertEquals(token, atk());
		assertTrue(AccountController.getInstance().isLogin());
	}

	@Test
	public void j37ResetAForgottenPasswordWithAFreshCaptcha() throws Exception {
		String phone = register()[0];
		MainActivity main = accountTab();
		click(main.findViewById(R.id.account_bt_login_regiest));
		LoginActivity login = follow(main, LoginActivity.class);
		click(login.findViewById(R.id.btn_forget_password));
		ResetPassWordActivity reset = follow(login, ResetPassWordActivity.class);
		type(reset.findViewById(R.id.ed_phone), phone);
		click(reset.findViewById(R.id.btn_code));
		// Kind "2" is the reset captcha.
		idleUntil(() -> server().store().code(phone, "2") != null);
		assertEquals("验证码不能为空!", toastOf(reset.findViewById(R.id.btn_next)));
		type(reset.findViewById(R.id.ed_code), server().store().code(phone, "2"));
		click(reset.findViewById(R.id.btn_next));
		idleUntil(() -> shadowOf(reset).peekNextStartedActivity() != null);
		ResetPassWordTwoActivity two = follow(reset, ResetPassWordTwoActivity.class);
		type(two.findViewById(R.id.ed_reset_password), "12345");
		assertEquals("密码长度6-16位，请重新输入", toastOf(two.findViewById(R.id.btn_reset)));
		type(two.findViewById(R.id.ed_reset_password), "newpass1");
		assertEquals("密码重置成功", toastOf(two.findViewById(R.id.btn_reset)));
		returnResult(reset, two);
		returnResult(login, reset);
		// After a reset, the login screen gets the phone filled in.
		assertEquals(phone, ((TextView) login.findViewById(R.id.ed_phone)).getText().toString());
		assertEquals(SecurityUtils.md5("newpass1"), server().store().user(phone).ptxt);

		// The old password "123456" is refused once the reset is stored.
		type(login.findViewById(R.id.ed_password), "123456");
		assertEquals("密码错误", toastOf(login.findViewById(R.id.btn_login)));
		type(login.findViewById(R.id.ed_password), "newpass1");
		assertEquals("登录成功!", toastOf(login.findViewById(R.id.btn_login)));
		assertTrue(login.isFinishing());
	}

	// ---- J38 avatar, J39 name, J40 identity

	@Test
	public void j38ANewAvatarFromCameraOrAlbumIsCroppedUploadedAndShown() throws Exception {
		String phone = register()[0];
		MainActivity main = accountTab();
		login(phone);
		click(main.findViewById(R.id.user_image));
		PersonalInformationActivity info = follow(main, PersonalInformationActivity.class);
		// Lets the screen's own loading requests answer before the popup is used.
		letRequestsInFlightAnswer();

		// the album: a cancelled pick changes nothing; with no crop app the code says so
		Intent album = pickPhoto(info, R.id.btn_selectFromAlbum);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, album.getData());
		shadowOf(info).receiveResult(album, Activity.RESULT_CANCELED, null);
		// A cancelled pick starts no crop screen.
		assertNull(shadowOf(info).getNextStartedActivity());
		album = pickPhoto(info, R.id.btn_selectFromAlbum);
		Uri picked = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		// checkActivities(true) makes startActivity throw when no activity resolves the intent, so
		// the crop intent fails and the app shows its cannot-crop toast; it is switched back off
		// after.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShadowToast.reset();
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("未知原因不能裁剪图片", toast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		// the camera writes its photo to the file it was given; the crop answers a 150x150 bitmap
		Intent camera = pickPhoto(info, R.id.btn_takePhoto);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The path the app passed in EXTRA_OUTPUT, where a camera app would write.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals("sysavex_photo.jpg", photo.getName());
		Bitmap red = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// A red JPEG stands in for what the camera app would write to that path.
		try (OutputStream out = new FileOutputStream(photo)) {
			red.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
		// The crop asks for a 150 px wide result, which is why the bitmap above is 150x150.
		assertEquals(150, crop.getIntExtra("outputX", 0));
		// a crop app that ignores return-data answers without the bitmap: nothing to show or send
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)).putExtra("cropped-rect", new Rect(0, 0, 150, 150)));
		ShadowToast.reset();
		// Only a result carrying the bitmap in "data" is uploaded; the toast marks the upload's
		// success.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", red));
		idleUntil(() -> "添加头像成功".equals(toast()));

		String url = AccountController.getInstance().getCurrentLoginUser().headimg;
		// The shown URL is the server's base URL plus the relative path the store kept for this
		// user.
		assertEquals(server().baseUrl() + server().store().user(phone).headimg, url);
		byte[] served = get(url);
		assertEquals((byte) 0xFF, served[0]); // a JPEG
		assertEquals((byte) 0xD8, served[1]);
		// Leaving the info screen hands its result to main, which reloads the avatar from the URL.
		click(info.findViewById(R.id.btn_back));
		returnResult(main, info);
		ImageView avatar = main.findViewById(R.id.user_image);
		idleUntil(() -> isRed(avatar.getDrawable())); // only the URL can bring it here
	}

	@Test
	public void j39j40NameAndIdentityAreChangedAndReadBack() throws Exception {
		String phone = register()[0];
		MainActivity main = accountTab();
		login(phone);
		TextView button = main.findViewById(R.id.account_bt_login_regiest);
		// Waits for the server's default name for a fresh account to reach the account button.
		idleUntil(() -> button.getText().toString().startsWith("用户"));
		click(button);
		PersonalInformationActivity info = follow(main, PersonalInformationActivity.class);

		click(info.findViewById(R.id.ll_name));
		ChangeNameActivity change = follow(info, ChangeNameActivity.class);
		EditText name = change.findViewById(R.id.et_name);
		// The edit field starts with the current name.
		assertEquals(button.getText().toString(), name.getText().toString());
		// Clearing the field makes the save fail with the empty-name toast.
		click(change.findViewById(R.id.tv_del));
		assertEquals("请输入用户名!", toastOf(change.findViewById(R.id.tv_save)));
		type(name, "张医生");
		assertEquals("修改成功", toastOf(change.findViewById(R.id.tv_save)));
		returnResult(info, change);
		TextView shownName = info.findViewById(R.id.tv_userName);
		idleUntil(() -> shownName.getText().toString().equals("张医生"));
		assertEquals("张医生", server().store().user(phone).name);
		// The new name also reaches the account tab's button.
		assertEquals("张医生", button.getText().toString());

		click(info.findViewById(R.id.ll_identity));
		ChangeIdentityActivity identity = follow(info, ChangeIdentityActivity.class);
		// The radio group starts on the stored identity.
		assertTrue(((RadioButton) identity.findViewById(R.id.rb_doctor_student)).isChecked());
		click(identity.findViewById(R.id.ll_nurse));
		assertEquals("修改成功", toastOf(identity.findViewById(R.id.btn_save)));
		assertTrue(identity.isFinishing());
		TextView shownIdentity = info.findViewById(R.id.tv_identity);
		idleUntil(() -> shownIdentity.getText().toString().equals("在职护士"));
		// The value stored after choosing ll_nurse.
		assertEquals("4", server().store().user(phone).identity);

		// saving without a tap sends the identity shown
		click(info.findViewById(R.id.ll_identity));
		identity = follow(info, ChangeIdentityActivity.class);
		assertTrue(((RadioButton) identity.findViewById(R.id.rb_nurse)).isChecked());
		assertEquals("修改成功", toastOf(identity.findViewById(R.id.btn_save)));
		// Saving unchanged leaves the stored value at "4".
		assertEquals("4", server().store().user(phone).identity);
	}

	// ---- logging out while a request about the user is still on its way

	@Test
	public void loggingOutWhileTheUserIsRefreshedAfterLogInStaysLoggedOut() throws Exception {
		MainActivity main = accountTab();
		// Holds the reply to the user info refresh that follows the login, logs out, then lets the
		// reply land.
		logOutWhilePending(main, "apiv1_user/info", () -> login("13800000001"));
	}

	@Test
	public void loggingOutWhileANewNameIsSavedStaysLoggedOut() throws Exception {
		MainActivity main = accountTab();
		// Logs in as a fresh account and lets its refresh finish, so only the edit request is
		// held.
		login(register()[0]);
		letRequestsInFlightAnswer();
		click(main.findViewById(R.id.user_image));
		PersonalInformationActivity info = follow(main, PersonalInformationActivity.class);
		click(info.findViewById(R.id.ll_name));
		ChangeNameActivity change = follow(info, ChangeNameActivity.class);
		type(change.findViewById(R.id.et_name), "张医生");
		// The held request is the name edit started by the save tap.
		logOutWhilePending(main, "apiv1_user/edit", () -> click(change.findViewById(R.id.tv_save)));
	}

	@Test
	public void loggingOutWhileANewAvatarUploadsStaysLoggedOut() throws Exception {
		MainActivity main = accountTab();
		login(register()[0]);
		letRequestsInFlightAnswer();
		click(main.findViewById(R.id.user_image));
		PersonalInformationActivity info = follow(main, PersonalInformationActivity.class);
		Intent album = pickPhoto(info, R.id.btn_selectFromAlbum);
		Uri picked = info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(info).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// Delivering the cropped bitmap starts the avatar upload, which is the request held.
		logOutWhilePending(main, "apiv1_user/edithead",
				() -> shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo)));
	}

	// ---- J44 feedback, J46 change password

	@Test
	public void j44FeedbackIsSentLoggedOutAndLoggedIn() throws Exception {
		String phone = newPhone();
		MainActivity main = accountTab();
		click(main.findViewById(R.id.ll_suggestion));
		FeedbackActivity feedback = follow(main, FeedbackActivity.class);
		View send = feedback.findViewById(R.id.tv_save);
		// Send stays disabled until there is feedback text.
		assertFalse(send.isEnabled());
		type(feedback.findViewById(R.id.ed_feedback), "视频偶尔卡顿 " + phone);
		assertTrue(send.isEnabled());
		// Logged out, a contact phone is required before the feedback is sent.
		assertEquals("手机号不能为空!", toastOf(send));
		type(feedback.findViewById(R.id.ed_contact_way), phone);
		assertEquals("感谢您的反馈", toastOf(send));
		assertTrue(feedback.isFinishing());
		Store.Feedback kept = lastFeedback();
		// Feedback sent while logged out is stored with uid 0.
		assertEquals(0, kept.uid());
		assertEquals(phone, kept.phone());
		assertEquals("视频偶尔卡顿 " + phone, kept.content());

		String user = register()[0];
		login(user);
		click(main.findViewById(R.id.ll_suggestion));
		feedback = follow(main, FeedbackActivity.class);
		// Logged in, the contact field is filled with the account's phone.
		assertEquals(user, ((TextView) feedback.findViewById(R.id.ed_contact_way)).getText().toString());
		type(feedback.findViewById(R.id.ed_feedback), "希望增加夜间模式");
		assertEquals("感谢您的反馈", toastOf(feedback.findViewById(R.id.tv_save)));
		// The stored feedback now carries the account's uid.
		assertEquals(server().store().user(user).uid, lastFeedback().uid());
		assertEquals("希望增加夜间模式", lastFeedback().content());
	}

	@Test
	public void j46ChangePasswordTheNewOneLogsInTheOldOneFails() throws Exception {
		String phone = register()[0];
		MainActivity main = accountTab();
		login(phone);
		click(main.findViewById(R.id.ll_setting));
		SettingActivity settings = follow(main, SettingActivity.class);
		click(settings.findViewById(R.id.rl_modify_password));
		ModifyPasswordActivity modify = follow(settings, ModifyPasswordActivity.class);
		View finish = modify.findViewById(R.id.btn_finish);
		// The screen checks in this order: the two new passwords must match, then their length,
		// and only then does the server check the old one.
		type(modify.findViewById(R.id.et_old_password), "123456");
		type(modify.findViewById(R.id.et_new_password), "changed9");
		type(modify.findViewById(R.id.et_new_password_again), "changed8");
		assertEquals("您两次输入的密码不一致哦~", toastOf(finish));
		type(modify.findViewById(R.id.et_new_password), "short");
		type(modify.findViewById(R.id.et_new_password_again), "short");
		assertEquals("密码长度为6-16位，请重新输入", toastOf(finish));
		type(modify.findViewById(R.id.et_new_password), "changed9");
		type(modify.findViewById(R.id.et_new_password_again), "changed9");
		type(modify.findViewById(R.id.et_old_password), "654321");
		// A wrong old password is refused by the server, with the new ones valid.
		assertEquals("原密码错误", toastOf(finish));
		type(modify.findViewById(R.id.et_old_password), "123456");
		assertEquals("修改成功", toastOf(finish));
		assertTrue(modify.isFinishing());
		assertEquals(SecurityUtils.md5("changed9"), server().store().user(phone).ptxt);

		// Logs out through the controller, then logs in through the screen with the old and the
		// new password.
		AccountController.getInstance().logout();
		assertEquals("密码错误", logInOnScreen(main, phone, "123456"));
		assertEquals("登录成功!", logInOnScreen(main, phone, "changed9"));
	}

	// ---- J45 update

	@Test
	public void j45AnUpdateOfferedAtStartIsDownloadedAndHandedToTheInstaller() throws Exception {
		try {
			// Offers version 2, not forced; the app checks at start and asks with a dialog.
			server().store().offerUpgrade(2, false);
			MainActivity main = startApp();
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("有新版本发布，是否升级", shadowOf(dialog).getMessage().toString());
			click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
			// The positive button starts UpgradeService; runUpgrade runs it and returns the
			// installer intent.
			Intent installer = runUpgrade(shadowOf(main).getNextStartedService());
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			// The installer is started from the service, which needs FLAG_ACTIVITY_NEW_TASK.
			assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			File apk = new File(installer.getData().getPath());
			// The APK lands at the configured download path, and its bytes match what the server
			// serves.
			assertEquals(Config.UPGRADE_DOWNLOAD_PATH + Config.APK_NAME, apk.getPath());
			assertTrue(Arrays.equals(get(server().baseUrl() + "download/" + Config.APK_NAME),
					Files.readAllBytes(apk.toPath())));

			// forced: the download starts without asking
			server().store().offerUpgrade(2, true);
			freshAppState();
			ShadowAlertDialog.reset();
			main = startApp();
			idleUntil(() -> "有新版本,已经开始下载！".equals(toast()));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			runUpgrade(shadowOf(main).getNextStartedService());
		} finally {
			// Restores version 1 even when an assertion failed above.
			server().store().offerUpgrade(1, false);
		}
	}

	@Test
	public void j45UpdateCheckFromSettings() throws Exception {
		MainActivity main = accountTab();
		click(main.findViewById(R.id.ll_setting));
		SettingActivity settings = follow(main, SettingActivity.class);
		View update = settings.findViewById(R.id.rl_app_update);
		// At version 1 the manual check reports that the app is current.
		assertEquals("已经是最新版本", toastOf(update));
		try {
			server().store().offerUpgrade(3, false);
			click(update);
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("有新版本发布，是否升级", shadowOf(dialog).getMessage().toString());
			// The neutral button dismisses the dialog without starting the service.
			click(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
			assertNull(shadowOf(settings).getNextStartedService());
			click(update);
			// Waits for a new dialog, not the one dismissed above.
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
			click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
			runUpgrade(shadowOf(settings).getNextStartedService());

			server().store().offerUpgrade(3, true);
			// A forced offer found from settings starts the download at once with a toast.
			assertEquals("已经开始下载！", toastOf(update));
			runUpgrade(shadowOf(settings).getNextStartedService());
		} finally {
			server().store().offerUpgrade(1, false);
		}
	}

	// ---- J47 rate / about / agreement, J49 share, push

	@Test
	public void j47RateTheAppAboutUsAndTheUserAgreement() throws Exception {
		MainActivity main = accountTab();
		click(main.findViewById(R.id.ll_setting));
		SettingActivity settings = follow(main, SettingActivity.class);
		click(settings.findViewById(R.id.rl_give_score));
		Intent market = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The rating link opens the store page for the app's package.
		assertEquals("market://details?id=com.sysavex.doctor", market.getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store on the phone
		// The second tap now fails to start the store, and the app shows its no-store toast.
		assertEquals("该手机未安装应用商店！", toastOf(settings.findViewById(R.id.rl_give_score)));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		click(settings.findViewById(R.id.rl_about_us));
		AboutUsActivity about = follow(settings, AboutUsActivity.class);
		assertEquals("医生助手1.0", ((TextView) about.findViewById(R.id.tv_ver)).getText().toString());
		click(about.findViewById(R.id.rl_user_agreement));
		UserAgreementActivity agreement = follow(about, UserAgreementActivity.class);
		String url = shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl();
		// The agreement is loaded from the server, and its page contains the agreement title.
		assertEquals(server().baseUrl() + "apiv1_agreement", url);
		assertTrue(new String(get(url), StandardCharsets.UTF_8).contains("用户协议"));
	}

	@Test
	public void j49ShareTheAppThroughTheShareSheet() {
		MainActivity main = accountTab();
		click(main.findViewById(R.id.ll_share));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The shared text is the app's name, a line break and the server's base URL.
		assertEquals("医生助手\n" + server().baseUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pushClientIdReachesTheServerWithTheDeviceId() {
		startApp();
		// The push client id is read from the "igexin" preferences under "clientid" and must match
		// PushReceiver's.
		String cid = RuntimeEnvironment.getApplication().getSharedPreferences("igexin", 0).getString("clientid", null);
		assertNotNull(cid);
		assertEquals(cid, PushReceiver.getcid());
		String did = MainApplication.getDeviceId_2();
		// The store keeps push tokens by the device id from getDeviceId_2; waits until this
		// device's entry holds the same cid.
		idleUntil(() -> server().store().pushTokens().containsKey(did)
				&& cid.equals(server().store().pushTokens().get(did).cid()));
	}

	// ---- helpers

	private static MainActivity accountTab() {
		// Starts the app and switches to the account tab, which the tests above start from.
		MainActivity main = startApp();
		click(main.findViewById(R.id.rb_account));
		return main;
	}

	/**
	 * Fetches a URL's whole body, used to compare what the server serves with what the app saved
	 * or showed.
	 */
	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Types into a field as a user would: it takes the focus. */
	private static void type(View field, String text) {
		// The shadow's current focus is set too, so code that asks the activity for its focused
		// view gets this field.
		field.requestFocus();
		shadowOf((Activity) field.getContext()).setCurrentFocus(field);
		((EditText) field).setText(text);
	}

	/** Clicks and answers the first toast that follows. */
	private static String toastOf(View view) {
		// Cleared first, so a toast from an earlier action cannot be taken as this click's answer.
		ShadowToast.reset();
		click(view);
		idleUntil(() -> toast() != null);
		return toast();
	}

	/** Hands a finished screen's result to the screen that started it, as the system would. */
	private static void returnResult(Activity caller, Activity finished) {
		// The finished screen must have called finish; otherwise there is no result to pass on.
		assertTrue(finished.isFinishing());
		// receiveResult matches the request by the intent that started the finished screen, with
		// its result code and data.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idleUntil(() -> true);
	}

	private static String logInOnScreen(MainActivity main, String phone, String password) {
		click(main.findViewById(R.id.account_bt_login_regiest));
		LoginActivity login = follow(main, LoginActivity.class);
		type(login.findViewById(R.id.ed_phone), phone);
		type(login.findViewById(R.id.ed_password), password);
		return toastOf(login.findViewById(R.id.btn_login));
	}

	/** Holds the request to path that `send` starts, logs out from the settings, then lets its reply land. */
	private void logOutWhilePending(MainActivity main, String path, Runnable send) throws Exception {
		// arrived is counted down when the server gets the request, release lets its reply go.
		CountDownLatch arrived = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		holdRequests(uri -> uri.endsWith(path), arrived, release);
		send.run();
		// Fails when the request is not sent within 5 seconds.
		assertTrue(arrived.await(5, TimeUnit.SECONDS));
		click(main.findViewById(R.id.ll_setting));
		click(follow(main, SettingActivity.class).findViewById(R.id.bt_Log_out));
		// The reply is released only after logging out, so it arrives for a user who is gone.
		release.countDown();
		// Lets the late reply be handled before the checks that the app stays logged out.
		letRequestsInFlightAnswer();
		assertFalse(AccountController.getInstance().isLogin());
		assertFalse(userFile().exists());
		assertEquals("登录/注册", ((TextView) main.findViewById(R.id.account_bt_login_regiest)).getText().toString());
	}

	/** Opens the avatar popup and taps one of its buttons; answers the intent it started. */
	private static Intent pickPhoto(PersonalInformationActivity info, int button) {
		click(info.findViewById(R.id.iv_userPhoto));
		// The popup's buttons live in the latest PopupWindow's content view, not in the activity.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button));
		Intent started = shadowOf(info).getNextStartedActivity();
		assertNotNull(started);
		return started;
	}

	/** Runs the started UpgradeService as the system would; answers the installer intent it starts. */
	private static Intent runUpgrade(Intent service) {
		assertEquals(UpgradeService.class.getName(), service.getComponent().getClassName());
		assertEquals(server().baseUrl() + "download/" + Config.APK_NAME, service.getStringExtra("downloadUrl"));
		// Deleting a stale APK first makes the length check below prove this run downloaded it.
		new File(Config.UPGRADE_DOWNLOAD_PATH + Config.APK_NAME).delete();
		// startCommand runs with flags 0 and start id 1.
		Robolectric.buildService(UpgradeService.class, service).create().startCommand(0, 1);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The service starts the installer when the download is done; the test waits for it.
		idleUntil(() -> app.peekNextStartedActivity() != null);
		assertTrue(new File(Config.UPGRADE_DOWNLOAD_PATH + Config.APK_NAME).length() > 0);
		return app.getNextStartedActivity();
	}

	private static boolean isRed(Drawable d) {
		if (!(d instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		// Reads the centre pixel; the loose bounds allow for JPEG shifting the pure red.
		int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
	}

	private static Store.Feedback lastFeedback() {
		java.util.List<Store.Feedback> all = server().store().feedback();
		// The newest entry is the last; an empty list throws.
		return all.get(all.size() - 1);
	}

	private static File userFile() {
		// user.dat in the app's files directory, where the logged-in user is saved.
		return RuntimeEnvironment.getApplication().getFileStreamPath("user.dat");
	}

	@SuppressWarnings("unchecked")
	private static String atk() throws Exception {
		// authParams is private, so it is read through reflection; its "atk" entry is the token
		// sent with requests, null when logged out.
		Field params = HttpClient.class.getDeclaredField("authParams");
		params.setAccessible(true);
		return ((Map<String, String>) params.get(HttpClient.getInstance())).get("atk");
	}
}
