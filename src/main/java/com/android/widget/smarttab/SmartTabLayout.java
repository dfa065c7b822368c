/*
 * A horizontally scrolling strip of tab views bound to a ViewPager. setViewPager rebuilds the tabs
 * from the adapter, using the TabProvider if one is set and a plain title TextView otherwise. It
 * wires each tab's click to the pager and registers one internal listener. That listener both
 * moves the strip and forwards every pager event to the external listener. The provider and
 * default text colour are read only while tabs are built, so they must be set before setViewPager;
 * the external listener can be set at any time.
 */
package com.android.widget.smarttab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager. Tapping a tab shows its page; the selected page's
 * tab is setSelected(true). The layout listens to the pager itself and passes the pager's events
 * on to the listener given to setOnPageChangeListener.
 */
public class SmartTabLayout extends HorizontalScrollView {

    /**
     * Lets the caller build each tab; the returned view's layout params decide its width, as
     * populateTabStrip applies them.
     */
    public interface TabProvider {
        View createTabView(ViewGroup container, int position, PagerAdapter adapter);
    }

    /**
     * The scroll view's single child; each of its children is one tab, at the same index as its
     * page.
     */
    private final LinearLayout tabStrip;
    private ViewPager viewPager;
    private TabProvider tabProvider;
    private ColorStateList defaultTabTextColor;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    /**
     * A single instance, so exactly this object can be removed from an old pager on rebinding.
     */
    private final InternalViewPagerListener internalListener = new InternalViewPagerListener();

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets tabs that ask for MATCH_PARENT share the full width.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCustomTabView(TabProvider provider) {
        tabProvider = provider;
    }

    public void setDefaultTabTextColor(ColorStateList color) {
        defaultTabTextColor = color;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the old pager first stops its scrolls and selections from moving this
        // strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalListener);
        }
        this.viewPager = viewPager;
        // Old tabs are cleared even when the new pager is null or has no adapter, which leaves an
        // empty strip.
        tabStrip.removeAllViews();
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.addOnPageChangeListener(internalListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = tabProvider == null ? createDefaultTabView(adapter.getPageTitle(i))
                    : tabProvider.createTabView(tabStrip, i, adapter);
            ViewGroup.LayoutParams lp = tabView.getLayoutParams();
            // Only null or MATCH_PARENT widths are replaced with an equal weighted share. A fixed
            // or WRAP_CONTENT width from the provider is kept, and so are default tabs, which are
            // WRAP_CONTENT.
            if (lp == null || lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                // A tab without a width of its own gets an equal share of the row.
                LinearLayout.LayoutParams weighted = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                tabView.setLayoutParams(weighted);
            }
            // Copied into a final local so each click listener captures its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView);
        }
        // Marks the pager's current page at build time, since no onPageSelected arrives for a page
        // that is already showing.
        selectTab(viewPager.getCurrentItem());
    }

    private TextView createDefaultTabView(CharSequence title) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (defaultTabTextColor != null) {
            textView.setTextColor(defaultTabTextColor);
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        textView.setPadding(padding, 0, padding, 0);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return textView;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Exactly one tab ends up selected when position is in range; an out-of-range position
            // leaves none selected.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int position, float positionOffset) {
        View selectedTab = tabStrip.getChildAt(position);
        // A position past the last tab is ignored.
        if (selectedTab == null) {
            return;
        }
        // Keeps the selected tab centred while the pages move.
        int x = selectedTab.getLeft() + (int) (positionOffset * selectedTab.getWidth());
        // Example: a tab at left 300 and width 100, half-way to the next page (offset 0.5), in a
        // 400-wide strip gives 300 + 50 - (400 - 100) / 2 = 200.
        x -= (getWidth() - selectedTab.getWidth()) / 2;
        scrollTo(x, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The strip moves first, then the external listener gets the same event unchanged.
            scrollToTab(position, positionOffset);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Scroll-state changes only matter to the external listener; the strip itself does not
            // react to them.
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
