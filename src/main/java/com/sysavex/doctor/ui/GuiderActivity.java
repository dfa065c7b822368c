/*
 * Acts as the launcher. On the very first launch it shows four swipeable guide pages with a
 * matching radio-button indicator, and any later launch forwards straight to MainActivity. The
 * last page's button opens MainActivity and finishes this activity. Swiping keeps the indicator in
 * step through onPageSelected.
 */
package com.sysavex.doctor.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.sysavex.doctor.Config;
import com.sysavex.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class GuiderActivity extends Activity {
	private ViewPager viewPager;
	private LinearLayout layout_indicator;
	private List<RadioButton> radioButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launcher: the guide shows on the first open only, later opens go straight on.
		if (!Config.isFirstOpenApp()) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		// The flag is cleared before the guide is displayed, so leaving midway still means the
		// guide is never shown again.
		Config.setIsFirstOpenApp(false);
		// Both window features must be set before setContentView, which installs the content.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guide);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		layout_indicator = (LinearLayout) findViewById(R.id.layout_indicator);

		// Indicator order must match page order: onPageSelected indexes this list by page
		// position, so a page without a matching button would raise IndexOutOfBoundsException.
		radioButtons = new ArrayList<>();
		radioButtons.add((RadioButton) findViewById(R.id.rb1));
		radioButtons.add((RadioButton) findViewById(R.id.rb2));
		radioButtons.add((RadioButton) findViewById(R.id.rb3));
		radioButtons.add((RadioButton) findViewById(R.id.rb4));

		List<View> viewList = new ArrayList<>();
		LayoutInflater mInflater = LayoutInflater.from(this);

		viewList.add(mInflater.inflate(R.layout.layout_guider01, null));
		viewList.add(mInflater.inflate(R.layout.layout_guider02, null));
		viewList.add(mInflater.inflate(R.layout.layout_guider03, null));

		View view_finish = mInflater.inflate(R.layout.layout_guider04, null);
		viewList.add(view_finish);
		// Only the fourth page has an exit button; the first three can only be swiped past.
		view_finish.findViewById(R.id.bt_go).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(GuiderActivity.this, MainActivity.class);
				startActivity(it);
				GuiderActivity.this.finish();
			}
		});

		viewPager.setAdapter(new ViewPageAdapter(viewList));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Checking one button of the group unchecks the others, so only the current page's
				// indicator stays marked.
				radioButtons.get(position).setChecked(true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		viewPager.setCurrentItem(0);
		// Selecting page 0 while it is already current reports no selection, so the first
		// indicator is checked by hand.
		radioButtons.get(0).setChecked(true);
	}
}
