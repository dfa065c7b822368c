/*
 * Keeps the attached activity from onAttach and, whenever the fragment's view is created, makes
 * that activity's status bar translucent and tints it. The one-argument setImmerseTheStatusBar
 * pads a given view so its content clears the status bar. onCreateView returns the superclass
 * result, so subclasses that override it must call super or setImmerseTheStatusBar() themselves to
 * get the tint.
 */
package com.sysavex.doctor.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.widget.SystemBarTintManager;
import com.sysavex.doctor.R;
import com.sysavex.doctor.utils.UIUtils;

public class BaseFragment extends Fragment {

	private Activity baseActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored so the status-bar methods can reach the activity's window; it is null before
		// attachment.
		baseActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onAttach always runs before onCreateView, so the attached activity is set here.
		setImmerseTheStatusBar();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public Activity getAttachedActivity() {
		return baseActivity;
	}

	/**
	 * 沉浸式状态栏
	 */
	public void setImmerseTheStatusBar(View view) {
		// Example: with a 50px status bar and a 10px gap, the top padding is 60 and the bottom 10;
		// before KitKat the bar is opaque, so the top is just 10.
		int statusBarHeight = UIUtils.getStatusHeight(baseActivity);
		int gap = UIUtils.dp2px(5.0F);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			view.setPadding(0, statusBarHeight + gap, 0, gap);
		} else {
			view.setPadding(0, gap, 0, gap);
		}
	}

	/**
	 * 设置沉浸式状态栏
	 */
	public void setImmerseTheStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getAttachedActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(getAttachedActivity());
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.center);
		}
	}

}
