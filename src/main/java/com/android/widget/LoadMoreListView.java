package com.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView that asks for the next page when the user scrolls to its last row. Refresh is left to
 * a surrounding SwipeRefreshLayout.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMore;
    private boolean loading;
    private int scrollState = SCROLL_STATE_IDLE;
    private LinearLayout footerContent;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The footer is a ListView footer, so it never shifts the positions of the data rows. Its
        // content sits in a wrapper, because a ListView still lays out a GONE row at full height.
        footerContent = new LinearLayout(context);
        footerContent.setOrientation(LinearLayout.HORIZONTAL);
        footerContent.setGravity(Gravity.CENTER);
        int padding = dp(10);
        footerContent.setPadding(0, padding, 0, padding);
        ProgressBar progressBar = new ProgressBar(context);
        footerContent.addView(progressBar, new LinearLayout.LayoutParams(dp(20), dp(20)));
        TextView textView = new TextView(context);
        textView.setText("加载中...");
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(8);
        footerContent.addView(textView, textParams);
        footerContent.setVisibility(View.GONE);
        LinearLayout footerView = new LinearLayout(context);
        footerView.addView(footerContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footerView, null, false);
        super.setOnScrollListener(this);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    /**
     * Ends the current load. The next scroll to the last row asks again.
     */
    public void loadMoreFinish() {
        loading = false;
        footerContent.setVisibility(View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            checkLoadMore(getFirstVisiblePosition(), getChildCount(), getCount());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Layout passes report scrolls too; only a scroll made by the user counts.
        if (scrollState != SCROLL_STATE_IDLE) {
            checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (!loadMore || loading || onLoadMoreListener == null || dataCount <= 0) {
            return;
        }
        // The last data row is the one just before the footer.
        if (firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()) {
            loading = true;
            footerContent.setVisibility(View.VISIBLE);
            onLoadMoreListener.onLoadMore();
        }
    }
}
