/*
 * Draws one dot per pager page and listens to the pager so that onPageSelected moves the
 * highlight. setViewPager must come before setCurrentItem, which uses the pager directly.
 * Auto-turning is a self-reposting Runnable on a main-looper Handler. goOnScroll sets a flag and
 * schedules it, attaching to a window reschedules it while the flag is set, and detaching cancels
 * it. The measured size follows from the page count, a 3dp radius and an 8dp gap.
 */
package com.android.widget.all_powerfulindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot highlighted. After
 * goOnScroll() it also turns the pager to the next page every few seconds, wrapping to the first.
 */
public class AllPowerfulIndicaor extends View implements PageIndicator {

	/**
	 * Delay in milliseconds before the first automatic page turn and between later ones.
	 */
	private static final long SCROLL_INTERVAL = 3000;

	private ViewPager mViewPager;
	private int mPageCount;
	private int mCurrentPage;
	private boolean mAutoScroll;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mGap;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself on every run, so turning continues until its callbacks are removed; with no
	 * pager or one page it keeps reposting but turns nothing. Example with 4 pages: page 3 goes to
	 * (3 + 1) % 4 = 0.
	 */
	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mViewPager != null && mPageCount > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPageCount);
			}
			mHandler.postDelayed(this, SCROLL_INTERVAL);
		}
	};

	public AllPowerfulIndicaor(Context context) {
		this(context, null);
	}

	public AllPowerfulIndicaor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		mGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
	}

	@Override
	public void setViewPager(ViewPager view) {
		// A pager without an adapter is bound with zero pages, so no dots are drawn.
		setViewPager(view, view.getAdapter() == null ? 0 : view.getAdapter().getCount());
	}

	/**
	 * @param pageCount the number of pages
	 */
	@Override
	public void setViewPager(ViewPager view, int pageCount) {
		// Unregisters from the previous pager so that a rebinding does not leave two pagers moving
		// the highlight.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		mPageCount = pageCount;
		mViewPager.addOnPageChangeListener(this);
		// The modulo keeps the highlight among the drawn dots when the pager's index is past the
		// given count; example: item 7 with 5 pages highlights dot 2.
		mCurrentPage = mPageCount > 0 ? mViewPager.getCurrentItem() % mPageCount : 0;
		// requestLayout is needed because the measured width depends on the page count.
		requestLayout();
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	/**
	 * Starts turning the pages every SCROLL_INTERVAL ms.
	 */
	public void goOnScroll() {
		mAutoScroll = true;
		// Removing first keeps repeated calls from stacking several runnables, which would turn
		// pages more often than once per interval.
		mHandler.removeCallbacks(mScrollRunnable);
		mHandler.postDelayed(mScrollRunnable, SCROLL_INTERVAL);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll) {
			mHandler.removeCallbacks(mScrollRunnable);
			mHandler.postDelayed(mScrollRunnable, SCROLL_INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// No page turns for a screen that has gone; they resume if the view comes back.
		mHandler.removeCallbacks(mScrollRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example in pixels, with radius 3 and gap 8 over 5 pages: 5 * 6 + 4 * 8 + 1 = 63 plus
		// padding; the +1 makes up for the truncating int cast. resolveSize lets the parent's spec
		// override this.
		int width = (int) (getPaddingLeft() + getPaddingRight() + mPageCount * 2 * mRadius
				+ Math.max(0, mPageCount - 1) * mGap + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPageCount <= 0) {
			return;
		}
		float rowWidth = mPageCount * 2 * mRadius + (mPageCount - 1) * mGap;
		// The row is centred in the padded width, and x starts at the first dot's centre, hence
		// the added mRadius.
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + mRadius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < mPageCount; i++) {
			// The selected dot is opaque white and the others half-transparent white.
			mPaint.setColor(i == mCurrentPage ? Color.WHITE : 0x80FFFFFF);
			canvas.drawCircle(x, y, mRadius, mPaint);
			x += 2 * mRadius + mGap;
		}
	}
}
