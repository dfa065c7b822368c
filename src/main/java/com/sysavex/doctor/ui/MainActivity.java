/*
 * Hosts five tabs in one FrameLayout. Each radio button's click goes through onClick to selectTab,
 * which in a single transaction adds the chosen fragment if it is missing, hides the other four
 * and shows it. The five fragment fields are the shared state: onCreate fills them from the
 * fragment manager by tag, and selectTab creates whichever is still null. onCreate also starts the
 * push SDK, runs an update check and tints the status bar. Back leaves the app only on a second
 * press within two seconds.
 */
package com.sysavex.doctor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.widget.SystemBarTintManager;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.UpdateCheck;
import com.sysavex.doctor.service.UpgradeService;
import com.sysavex.doctor.ui.account.AccountFragment;
import com.sysavex.doctor.ui.college.CourseFragment;
import com.sysavex.doctor.ui.consultation.InformationFragment;
import com.sysavex.doctor.ui.discover.DiscoverFragment;
import com.sysavex.doctor.ui.discussions.DiscussionsFragment;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.UIUtils;
import com.igexin.sdk.PushManager;

/**
 * Tab host. Each tab's fragment is created on its first selection and afterwards only hidden or
 * shown, so it keeps its state between switches (and is reused when the activity is recreated).
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * The codes only need to be distinct; they are compared solely inside selectTab.
	 */
	public final static int TAB_COLLEGE = 1;
	public final static int TAB_CONSULTATION = 2;
	public final static int TAB_INTERVIEW = 3;
	public final static int TAB_DISCOVER = 4;
	public final static int TAB_ACCOUNT = 5;
	/**
	 * Time of the back press that last showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	AccountController controller = AccountController.getInstance();


	private FrameLayout container;
	private RadioButton rb_college;
	private RadioButton rb_consultation;
	private RadioButton rb_account;
	private RadioButton rb_discover;
	private RadioButton rb_interview;
	private AccountFragment accountFragment;
	private DiscoverFragment discoverFragment;
	private InformationFragment informationFragment;
	private CourseFragment courseFragment;
	private DiscussionsFragment interviewFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		container = (FrameLayout) findViewById(R.id.container);

		rb_consultation = (RadioButton) findViewById(R.id.rb_consultation);
		rb_account = (RadioButton) findViewById(R.id.rb_account);
		rb_interview = (RadioButton) findViewById(R.id.rb_interview);
		rb_discover = (RadioButton) findViewById(R.id.rb_discover);
		rb_college = (RadioButton) findViewById(R.id.rb_college);

		rb_account.setOnClickListener(this);
		rb_discover.setOnClickListener(this);
		rb_interview.setOnClickListener(this);
		rb_consultation.setOnClickListener(this);
		rb_college.setOnClickListener(this);
		// After a recreation the fragment manager has restored the tabs' fragments: reuse them.
		FragmentManager fm = getSupportFragmentManager();
		// Each tag must equal the one passed to ft.add in selectTab; on a fresh start all five
		// lookups return null and the fragments are created lazily.
		courseFragment = (CourseFragment) fm.findFragmentByTag("college");
		informationFragment = (InformationFragment) fm.findFragmentByTag("consultation");
		interviewFragment = (DiscussionsFragment) fm.findFragmentByTag("interview");
		discoverFragment = (DiscoverFragment) fm.findFragmentByTag("discover");
		accountFragment = (AccountFragment) fm.findFragmentByTag("account");
		// 默认选中学习页
		rb_college.performClick();
		// performClick above has already run onClick and selected the college tab, so a tab is
		// showing before the push SDK and update check start; the application context is used
		// because it outlives this activity.
		PushManager.getInstance().initialize(getApplicationContext());

		//检查版本更新
		checkUpdate();

		//集成沉浸式状态栏
		//沉浸式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// MainActivity does not extend BaseActivity, so it repeats the same translucent status
			// bar setup.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.center);
		}
	}

	@Override
	public void onBackPressed() {
		// Pressing back with fragment back-stack entries uses the default behaviour, which pops
		// them.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			// Example: the first press at t=10000 gives 10000 > 2000, so the hint shows and
			// exitTime becomes 10000; a press at 11500 gives 1500, so the app finishes; at 12500
			// the gap is 2500, so the hint shows again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), R.string.exitNote,
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// An id that matches no tab does nothing, and no transaction is started.
		if (v.getId() == R.id.rb_college) {
			selectTab(TAB_COLLEGE);
		} else if (v.getId() == R.id.rb_consultation) {
			selectTab(TAB_CONSULTATION);
		} else if (v.getId() == R.id.rb_interview) {
			selectTab(TAB_INTERVIEW);
		} else if (v.getId() == R.id.rb_discover) {
			selectTab(TAB_DISCOVER);
		} else if (v.getId() == R.id.rb_account) {
			selectTab(TAB_ACCOUNT);
		}
	}

	private void selectTab(int tabIndex) {
		FragmentManager fm = getSupportFragmentManager();
		// One transaction is used so the hides and the show take effect together, with no frame
		// showing two tabs or none.
		FragmentTransaction ft = fm.beginTransaction();

		// Every branch follows the same pattern: create and add the chosen fragment if needed,
		// hide each of the others that exist, then show it.
		if (tabIndex == TAB_CONSULTATION) {
			if (informationFragment == null) {
				informationFragment = new InformationFragment();
				// The fragment is kept in a field so later selections reuse this instance instead
				// of adding another; its tag finds it again after a recreation.
				ft.add(R.id.container, informationFragment, "consultation");
			}
			if (accountFragment != null) {
				ft.hide(accountFragment);
			}
			if (courseFragment != null) {
				ft.hide(courseFragment);
			}
			if (discoverFragment != null) {
				ft.hide(discoverFragment);
			}
			if (interviewFragment != null) {
				ft.hide(interviewFragment);
			}

			ft.show(informationFragment);
		} else if (tabIndex == TAB_COLLEGE) {
			if (courseFragment == null) {
				courseFragment = new CourseFragment();
				// The add and the show in this same transaction display a new fragment at once;
				// the show keeps an already-added one visible after it was hidden.
				ft.add(R.id.container, courseFragment, "college");
			}

			if (informationFragment != null) {
				ft.hide(informationFragment);
			}

			if (interviewFragment != null) {
				ft.hide(interviewFragment);
			}

			if (discoverFragment != null) {
				ft.hide(discoverFragment);
			}

			if (accountFragment != null) {
				ft.hide(accountFragment);
			}

			ft.show(courseFragment);
		} else if (tabIndex == TAB_INTERVIEW) {
			if (interviewFragment == null) {
				interviewFragment = new DiscussionsFragment();
				ft.add(R.id.container, interviewFragment, "interview");
			}
			if (informationFragment != null) {
				ft.hide(informationFragment);
			}

			if (courseFragment != null) {
				ft.hide(courseFragment);
			}

			if (discoverFragment != null) {
				ft.hide(discoverFragment);
			}

			if (accountFragment != null) {
				ft.hide(accountFragment);
			}

			ft.show(interviewFragment);
		} else if (tabIndex == TAB_DISCOVER) {
			if (discoverFragment == null) {
				discoverFragment = new DiscoverFragment();
				ft.add(R.id.container, discoverFragment, "discover");
			}


			if (informationFragment != null) {
				ft.hide(informationFragment);
			}

			if (courseFragment != null) {
				ft.hide(courseFragment);
			}

			if (accountFragment != null) {
				ft.hide(accountFragment);
			}


			if (interviewFragment != null) {
				ft.hide(interviewFragment);
			}

			ft.show(discoverFragment);
		} else if (tabIndex == TAB_ACCOUNT) {
			if (accountFragment == null) {
				accountFragment = new AccountFragment();
				ft.add(R.id.container, accountFragment, "account");
			}

			if (informationFragment != null) {
				ft.hide(informationFragment);
			}

			if (courseFragment != null) {
				ft.hide(courseFragment);
			}

			if (discoverFragment != null) {
				ft.hide(discoverFragment);
			}


			if (interviewFragment != null) {
				ft.hide(interviewFragment);
			}

			ft.show(accountFragment);
		}

		// commit is applied asynchronously, and commit throws IllegalStateException after the
		// activity state has been saved; in onCreate it runs before that point.
		ft.commit();
	}


	//检查版本更新
	private void checkUpdate() {
		// Only the success callback acts; on failure no prompt appears and the app continues
		// normally.
		controller.upgrade(new TaskListener<UpdateCheck>() {
			@Override
			public void onTaskStart() {

			}

			@Override
			public void onTaskSuccess(final UpdateCheck updateCheck) {
				// uptype is compared as a string: "3" skips every prompt, "2" starts the download
				// at once, and any other value asks the user first.
				if (!updateCheck.uptype.equals("3")) {
					if (updateCheck.uptype.equals("2")) {//强制升级
						Intent intent = new Intent(MainActivity.this, UpgradeService.class);
						LogUtils.debug(updateCheck.download + "下载地址");
						// The download address is passed to UpgradeService under the extra key
						// "downloadUrl", which both branches use.
						intent.putExtra("downloadUrl", updateCheck.download);
						startService(intent);
						UIUtils.toast("有新版本,已经开始下载！");
					} else {

						// The dialog starts the same download only on confirmation; cancelling
						// just closes it.
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setTitle("温馨提示");
						builder.setMessage("有新版本发布，是否升级");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								Intent intent = new Intent(MainActivity.this, UpgradeService.class);
								LogUtils.debug(updateCheck.download + "下载地址");
								intent.putExtra("downloadUrl", updateCheck.download);
								startService(intent);
							}
						});
						builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								if (updateCheck.uptype.equals("2")) {//强制升级
									System.exit(0);
								}
							}
						});
						// show() builds the dialog and displays it.
						builder.show();
						builder.create();
					}
				}
			}

			@Override
			public void onTaskFaild(int errorNo, String strMsg) {

			}

			@Override
			public void onTaskFinish() {

			}
		});
	}
}
