package com.android.widget.all_powerfulindicator;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that moves every page in the same fixed time. It replaces ViewPager's own scroller
 * (set by reflection), so auto-scrolled banners slide slowly instead of jumping.
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 1000;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
