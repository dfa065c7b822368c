/*
 * Wraps every screen's content under a shared title bar. setContentView inflates the action bar
 * layout, binds its back button and two arrows to overridable hooks, stacks the bar above the
 * caller's view in a white vertical LinearLayout, and installs that wrapper. setTitle,
 * addTitleRightView and the arrow-visibility setters act on views found in that bar, so they do
 * nothing until setContentView has run. onCreate forces a title-less portrait window, and
 * onResume/onPause report each visible period to MobclickAgent.
 */
package com.sysavex.doctor.ui;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.widget.SystemBarTintManager;
import com.android.widget.svprogresshud.SVProgressHUD;
import com.sysavex.doctor.R;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {
	private ImageButton btn_back;
	private TextView tv_title;
	private ImageView btn_arrow_left;
	private ImageView btn_arrow_right;
	private LinearLayout layout_titleRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature only works before content is installed, so subclasses must call
		// setContentView after super.onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout is inflated with no parent, so its root's own layout params are dropped;
		// setContentView(View) gives it full-size params inside the wrapper.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		LinearLayout layout = new LinearLayout(this);
		// These params are reused for the content view: with MATCH_PARENT height after a
		// wrap-content bar in a vertical LinearLayout, the content gets the space left below the
		// bar.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(getResources().getColor(R.color.white));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// This pads the wrapper by the system bars, so the title bar is not drawn under the
			// translucent status bar requested below.
			layout.setFitsSystemWindows(true);
		}

		// Title views are looked up inside this freshly inflated bar, so each call to
		// setContentView rebinds the fields to the new bar.
		FrameLayout action_bar = (FrameLayout) getLayoutInflater().inflate(R.layout.layout_action_bar, null);

		layout_titleRight = (LinearLayout) action_bar.findViewById(R.id.layout_titleRight);
		btn_back = (ImageButton) action_bar.findViewById(R.id.btn_back);
		btn_arrow_left = (ImageView) action_bar.findViewById(R.id.btn_arrow_left);
		btn_arrow_right = (ImageView) action_bar.findViewById(R.id.btn_arrow_right);
		tv_title = (TextView) action_bar.findViewById(R.id.tv_title);

		// Clicks go to overridable hooks: by default back finishes the activity and both arrows do
		// nothing.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleBackPressed();
			}
		});

		btn_arrow_left = (ImageView) action_bar.findViewById(R.id.btn_arrow_left);
		btn_arrow_right = (ImageView) action_bar.findViewById(R.id.btn_arrow_right);
		btn_arrow_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleLeftArrowClick();
			}
		});

		btn_arrow_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleRightArrowClick();
			}
		});

		layout.addView(action_bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.addView(view, params);

		//沉浸式状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// A translucent status bar lets the window draw beneath it; the tint manager then
			// fills that strip with R.color.center.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.center);
		}

		super.setContentView(layout);
	}

	public void setTitle(String title) {
		// Before setContentView the field is still null, and the title is then dropped without
		// error.
		if (tv_title != null) {
			tv_title.setText(title);
		}
	}

	public TextView getTitleView() {
		return tv_title;
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the string resource and delegates, so the same null rule applies.
		setTitle(getResources().getString(titleId));
	}

	/**
	 * 增加标题右边的显示面板对象.
	 *
	 * @param view
	 *		注意不能为空.
	 */
	public void addTitleRightView(View view) {
		// Views added here are appended after any already present in the right-hand panel.
		if (layout_titleRight != null) {
			layout_titleRight.addView(view);
		}
	}

	/**
	 * Subclasses override this to intercept the title back button; the system back key is not
	 * routed here.
	 */
	public void onTitleBackPressed() {
		finish();
	}

	public void showProgress(String message) {
		// Clear mask type; hideProgress dismisses the HUD shown for this activity.
		SVProgressHUD.showWithProgress(this, message, SVProgressHUD.SVProgressHUDMaskType.Clear);
	}

	public void hideProgress() {
		SVProgressHUD.dismiss(this);
	}

	public void onTitleLeftArrowClick() {
	}

	public void onTitleRightArrowClick() {
	}

	public void setTitleLeftArrowVisible(int visibility) {
		// visibility takes View.VISIBLE, INVISIBLE or GONE.
		if (btn_arrow_left != null) {
			btn_arrow_left.setVisibility(visibility);
		}
	}

	public void setTitleRightArrowVisible(int visibility) {
		if (btn_arrow_right != null) {
			btn_arrow_right.setVisibility(visibility);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
