/*
 * Shows the logged-in user's photo, name, phone, identity and grade icon, and lets the user change
 * the photo, name and identity. Data comes from AccountController. onCreate binds the cached user,
 * registers this screen as an auth-state listener and requests a refresh, so onUserRefresh can
 * rebind newer data. The listener is removed in onDestroy. Tapping the photo chains camera or
 * album, then a crop, then an upload, all through onActivityResult. A cropped photo sets hasEdit,
 * and onBack turns that into RESULT_EDIT for the caller.
 */
package com.sysavex.doctor.ui.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.widget.CircleImageView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.AuthStateChangedListener;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** 个人信息 */
public class PersonalInformationActivity extends BaseActivity implements
		View.OnClickListener, AuthStateChangedListener {
	private View layout_action_bar, layout_main;
	private CircleImageView iv_userPhoto;
	private TextView tv_userName, tv_identity, tv_tel;
	private StringBuilder sb;
	private ImageView user_grade;
	private LinearLayout llTime;
	/**
	 * Request codes that tell results apart in onActivityResult. REQ_CAMERA and
	 * REQ_SELECT_FROM_ALBUM both lead into REQ_CLIP_PHOTO, while REQ_CHANGE_NAME returns on its
	 * own.
	 */
	private static final int REQ_CAMERA = 1, REQ_SELECT_FROM_ALBUM = 2,
			REQ_CLIP_PHOTO = 3, REQ_CHANGE_NAME = 11;
	/**
	 * Public so a caller can start this screen with REQUEST_EDIT and check for RESULT_EDIT, which
	 * onBack returns only when hasEdit is true.
	 */
	public static final int REQUEST_EDIT = 31, RESULT_EDIT = 32;
	/**
	 * Set only in the crop branch once an upload has started. A name change leaves it false.
	 */
	private boolean hasEdit = false;// 是否编辑过相关信息

	/**
	 * The last non-null user passed to bindDate. A null argument keeps the previous value.
	 */
	private User user;
	private AccountController accountController = AccountController
			.getInstance();

	@Override
	public void finishActivity(int requestCode) {
		super.finishActivity(requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_infomation);
		setTitle(R.string.title_personInfo);// 个人信息
		layout_action_bar = findViewById(R.id.layout_action_bar);
		layout_main = findViewById(R.id.layout_main);

		iv_userPhoto = (CircleImageView) findViewById(R.id.iv_userPhoto);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_identity = (TextView) findViewById(R.id.tv_hospital);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_identity = (TextView) findViewById(R.id.tv_identity);
		user_grade = (ImageView) findViewById(R.id.iv_user_grade);

		iv_userPhoto.setOnClickListener(this);
		findViewById(R.id.ll_name).setOnClickListener(this);

		findViewById(R.id.ll_identity).setOnClickListener(this);

		// The cached user is shown at once. The listener is registered before the refresh request
		// so that a refreshed user reported through onUserRefresh reaches this screen.
		bindDate(AccountController.getInstance().getCurrentLoginUser());
		accountController.addAuthStateChangedListener(this);
		accountController.refreshUserData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the controller stops calling bindDate on a destroyed screen.
		accountController.removeAuthStateChangedListener(this);
	}

	// 绑定数据
	private void bindDate(User user) {
		// A null user leaves every view as it was.
		if (user != null) {
			this.user = user;
			// With an empty headimg, the view keeps whatever image it already has.
			if (!TextUtils.isEmpty(user.headimg)) {
				ImageLoadHelper.getImageLoader().displayImage(user.headimg,
						iv_userPhoto);
			}
			// getTxt may swap an empty name for a placeholder and also sets the name's text
			// colour.
			tv_userName.setText(getTxt(user.name, tv_userName));
			tv_tel.setText(user.phone);

			// 用户的分类
			tv_identity.setText(user.getIdentity());
			// Only user_type 1 gets the VIP icon. Every other value shows the normal icon.
			if (user.user_type==1) {
				user_grade.setImageResource(R.drawable.ic_vip);
			} else {
				user_grade.setImageResource(R.drawable.ic_normal);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_userPhoto:
			popupSelectPhoto();
			break;
		case R.id.ll_name:
			Intent itJumpChangeName = new Intent(this, ChangeNameActivity.class);
			// The name is read from the controller's current user, not from the user field.
			itJumpChangeName.putExtra("userName", accountController
					.getCurrentLoginUser().name);
			// Started for a result so the REQ_CHANGE_NAME branch can rebind after a successful
			// rename.
			startActivityForResult(itJumpChangeName, REQ_CHANGE_NAME);
			break;
		case R.id.ll_identity:
			Intent itJumpChangeIdentity = new Intent(this,
					ChangeIdentityActivity.class);
			itJumpChangeIdentity.putExtra("TYPE", ChangeIdentityActivity.CHANGE_INDENTITY);
			// Started without a request code, so onActivityResult never sees its return. An
			// identity change shows here only through a later bindDate call, such as
			// onUserRefresh.
			startActivity(itJumpChangeIdentity);
			break;
		default:
			break;
		}
	}

	// 选择获取图片来源
	private void popupSelectPhoto() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_select_photo, null);
		// Full width, and as tall as layout_main measured at tap time, after layout has run.
		final PopupWindow popupView = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, layout_main.getHeight());
		popupView.setFocusable(true);
		popupView.setOutsideTouchable(true);// 设置外面可以点击
		// A background drawable is needed for outside touches and the back key to dismiss a
		// PopupWindow on older Android versions.
		popupView.setBackgroundDrawable(new BitmapDrawable());

		view.findViewById(R.id.btn_takePhoto).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupView.dismiss();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full image to this fixed file. The REQ_CAMERA
						// branch rebuilds the same path, so the two file names must stay
						// identical.
						intent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										"sysavex_photo.jpg")));
						startActivityForResult(intent, REQ_CAMERA);
					}
				});
		view.findViewById(R.id.btn_selectFromAlbum).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupView.dismiss();
						// Picks from MediaStore images. The chosen item's URI comes back as the
						// result data.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, REQ_SELECT_FROM_ALBUM);
					}
				});
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupView.dismiss();
					}
				});
		// The popup opens just below the action bar.
		popupView.showAsDropDown(this.layout_action_bar);
	}

	// 处理拍照、相册选择、裁剪和改名的返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CAMERA) {// 相机照片
			if (resultCode == RESULT_OK) {
				// Same file as the camera's EXTRA_OUTPUT. If it does not exist, no crop is
				// started.
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/sysavex_photo.jpg");
				LogUtils.debug("这个路径是:" + file.getAbsolutePath());
				if (file.exists()) {
					photoClip(Uri.fromFile(file));
				}
			}
		} else if (requestCode == REQ_SELECT_FROM_ALBUM) {// 选择相册照片
			// resultCode is not checked here. Only a non-null data intent leads to a crop.
			if (data != null) {
				photoClip(data.getData());
			}
		} else if (requestCode == REQ_CLIP_PHOTO) {
			if (data != null) {
				Bundle extras = data.getExtras();
				// A cancelled crop, or a crop app that ignores return-data, brings no bitmap.
				if (extras != null && extras.getParcelable("data") != null) {
					Bitmap photo = extras.getParcelable("data");
					iv_userPhoto.setImageBitmap(photo);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// JPEG at quality 100. The bitmap is already on screen before the upload
					// answers, and a failure only shows a toast, leaving the new image in place.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					accountController.uploadUserPhoto(baos.toByteArray(),
							new TaskListener<User>() {
								@Override
								public void onTaskStart() {
								}

								@Override
								public void onTaskSuccess(User user) {
									UIUtils.toast("添加头像成功");
								}

								@Override
								public void onTaskFaild(int errorCode,
										String errorMsg) {
									UIUtils.toast(errorMsg);
								}

								@Override
								public void onTaskFinish() {
								}
							});
					// Set as soon as the upload starts, whatever its outcome.
					hasEdit = true;
				}
			}
		} else if (requestCode == REQ_CHANGE_NAME) {
			// ChangeNameActivity returns RESULT_CHANGE_NAME_SUCCESS when the name changed; rebind
			// from the controller's current user.
			if (resultCode == ChangeNameActivity.RESULT_CHANGE_NAME_SUCCESS) {
				bindDate(AccountController.getInstance().getCurrentLoginUser());
			}
		}
	}

	private void photoClip(Uri uri) {
		// Asks a crop app for a 1:1 square scaled to 150 by 150. With return-data set, the bitmap
		// comes back in the "data" extra that the REQ_CLIP_PHOTO branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);

		try {
			startActivityForResult(intent, REQ_CLIP_PHOTO);
		} catch (ActivityNotFoundException e) {
			// With no app to handle the crop action, the chosen photo is dropped after the toast.
			UIUtils.toast("未知原因不能裁剪图片");
		}
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	@Override
	public void onTitleBackPressed() {
		onBack();
	}

	private void onBack() {
		// Without an edit, the result is left at its default.
		if (hasEdit) {
			setResult(RESULT_EDIT);
		}
		finish();
	}

	/**
	 * Login and logout events are ignored. Only onUserRefresh updates this screen.
	 */
	@Override
	public void onLogin(User user) {

	}

	@Override
	public void onLogut() {

	}

	@Override
	public void onUserRefresh(User user) {
		bindDate(user);
	}
	
	
	/**
	 * Returns the text to show and sets the colour of the passed view. For example, an empty name
	 * on an isBethune account gives "未知" and leaves the colour alone, any other empty name gives
	 * "点击添加" in #64e0f8, and a non-empty name is returned as is in #999999.
	 */
	private String getTxt(String txt ,TextView tv_userName){
    	if (TextUtils.isEmpty(txt)) {
    		//判断是否是Bethune帐号
	    	if (accountController.getCurrentLoginUser().isBethune) {
				txt = "未知";
			}else {
				tv_userName.setTextColor(Color.parseColor("#64e0f8"));
				txt = "点击添加";
			}
		}else {
			tv_userName.setTextColor(Color.parseColor("#999999"));
		}
		
		return txt;
    }
}
