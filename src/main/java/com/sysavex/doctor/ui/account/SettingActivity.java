/*
 * Provides the settings screen. The password-change row, its companion view and the logout button
 * are shown only when the controller reports a logged-in user. Each row click is routed to its
 * action: opening another activity, opening the store page, checking for updates, or logging out.
 * The update check calls controller.upgrade and chooses, by the returned uptype, between a toast,
 * an immediate download through UpgradeService, or a confirmation dialog.
 */
package com.sysavex.doctor.ui.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.UpdateCheck;
import com.sysavex.doctor.service.UpgradeService;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.utils.UIUtils;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout rlModifyPassWord;

	private LinearLayout rlGiveScore;
	

	private LinearLayout rlAboutUs;
	

	private LinearLayout rlAppUpdate;

	private Button btLogOut;

	/**
	 * Shown and hidden together with the password row and the logout button.
	 */
	private View v_modify_password;
	
	private AccountController controller = AccountController.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitle(R.string.label_setting);
		rlModifyPassWord = (LinearLayout) findViewById(R.id.rl_modify_password);
		rlGiveScore = (LinearLayout)findViewById(R.id.rl_give_score);
		rlAboutUs = (LinearLayout)findViewById(R.id.rl_about_us);
		rlAppUpdate = (LinearLayout)findViewById(R.id.rl_app_update);
		btLogOut = (Button) findViewById(R.id.bt_Log_out);
		
		v_modify_password = findViewById(R.id.v_modify_password);

		// Read once in onCreate, so visibility does not follow later login changes until the
		// activity is created again.
		Boolean isLogin = controller.isLogin();
		if (isLogin) {
			rlModifyPassWord.setVisibility(View.VISIBLE);
			btLogOut.setVisibility(View.VISIBLE);
			v_modify_password.setVisibility(View.VISIBLE);
		}else {
			rlModifyPassWord.setVisibility(View.GONE);
			btLogOut.setVisibility(View.GONE);
			v_modify_password.setVisibility(View.GONE);
		}

		rlModifyPassWord.setOnClickListener(this);
		rlGiveScore.setOnClickListener(this);
		rlAboutUs.setOnClickListener(this);
		rlAppUpdate.setOnClickListener(this);
		btLogOut.setOnClickListener(this);

		
	}

	@Override
	public void onClick(View v) {
		Intent itJump;
		switch (v.getId()) {	
		case R.id.rl_modify_password:
			itJump = new Intent(this, ModifyPasswordActivity.class);
			startActivity(itJump);
			break;
		case R.id.rl_give_score:
			try {
				// A market: URI needs an app that can handle it; if none exists, starting the
				// activity throws, and the catch below shows a toast instead.
				Uri uri = Uri.parse("market://details?id=com.sysavex.doctor");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Launches the store page as a separate task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(intent, 123);
			} catch (Exception e) {
				UIUtils.toast("该手机未安装应用商店！");
			}
			break;
		case R.id.rl_about_us:
			itJump = new Intent(this, AboutUsActivity.class);
			startActivity(itJump);
			break;
		case R.id.rl_app_update:
			checkUpdate();
			break;
		case R.id.bt_Log_out:
			// After logging out, finish returns to the previous screen rather than leaving
			// settings open.
			controller.logout();
			finish();
			break;
		default:
			break;
		}
	}

	private void checkUpdate() {
		
		controller.upgrade(new TaskListener<UpdateCheck>() {

			@Override
			public void onTaskStart() {
				
			}

			@Override
			public void onTaskSuccess(final UpdateCheck updateCheck) {
				// uptype "3" means already current and "2" starts the download at once; any
				// other value offers the upgrade dialog.
				if (updateCheck.uptype.equals("3")) {
					UIUtils.toast("已经是最新版本");
				} else if (updateCheck.uptype.equals("2")) {
					// Passes the download address under the extra key "downloadUrl", the same key
					// the dialog's confirm button uses.
					startService(new Intent(SettingActivity.this, UpgradeService.class).putExtra("downloadUrl", updateCheck.download));
					UIUtils.toast("已经开始下载！");
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
					builder.setTitle("温馨提示");
					builder.setMessage("有新版本发布，是否升级");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming starts UpgradeService with the download address;
							// dismissing the dialog starts nothing.
							Intent intent = new Intent(
									SettingActivity.this,
									UpgradeService.class);
							intent.putExtra("downloadUrl", updateCheck.download); 
							startService(intent);
						}
					});
					builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (updateCheck.uptype.equals("2")) {
								System.exit(0);
							}
						}
					});
					builder.show();
					builder.create();
				}
			}

			// Update-check failures are silent: no toast or dialog is shown.
			@Override
			public void onTaskFaild(int faildCode, String reason) {
				
			}

			@Override
			public void onTaskFinish() {
				
			}
		});
	}
}
