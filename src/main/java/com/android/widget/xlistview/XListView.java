/*
 * A ListView with a pull-down refresh header and a load-more footer that loads on scroll or tap,
 * both reported through IXListViewListener. onTouchEvent grows the header as the finger drags down
 * at the top. On release it either starts a refresh, if the header reached full height, or
 * collapses it. The list is its own scroll listener and forwards events to any listener given to
 * setOnScrollListener. Reaching the end with load-more enabled calls onLoadMore, and loading never
 * starts during a refresh. The refreshing and loading flags are the state shared between touch,
 * scroll and the stop methods.
 */
package com.android.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-down refresh (a header grown by dragging the list down at its top) and
 * load-more at its end (a footer that loads when the user scrolls to it or taps it). The header is
 * always added, so item positions count it: data index = position - 1.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Each callback sets a flag that blocks it from firing again until stopRefresh or stopLoadMore
     * is called.
     */
    public interface IXListViewListener {
        void onRefresh(XListView listView);

        void onLoadMore(XListView listView);
    }

    /**
     * Drag distance is divided by this, so the header grows more slowly than the finger moves: a
     * 90 px drag adds 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener listViewListener;
    private OnScrollListener userScrollListener;

    private LinearLayout headerView;
    private LinearLayout headerContent;
    private TextView headerHint;
    private TextView headerTime;
    private ProgressBar headerProgress;
    /**
     * Full header height of 60dp. Pulling to it arms a refresh, and the header is held at this
     * height while refreshing.
     */
    private int headerHeight;
    /**
     * The header row's current height; only setHeaderHeight writes it, and the touch code reads it
     * to know how far the list is pulled.
     */
    private int pulledHeight;
    private boolean pullRefreshEnable = true;
    private boolean refreshing;
    /**
     * -1 means no touch is in progress. onTouchEvent seeds it from the first event it sees, which
     * covers a stream whose DOWN never reached this view.
     */
    private float lastY = -1;

    private LinearLayout footerContent;
    private TextView footerHint;
    private ProgressBar footerProgress;
    /**
     * Off by default, so the footer shows nothing until setPullLoadEnable(true).
     */
    private boolean pullLoadEnable;
    private boolean loading;
    private int scrollState = SCROLL_STATE_IDLE;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        headerHeight = dp(60);

        // Header: its outer view keeps height 0 until the list is pulled down.
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(View.GONE);
        headerContent.addView(headerProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        LinearLayout headerTexts = new LinearLayout(context);
        headerTexts.setOrientation(LinearLayout.VERTICAL);
        headerTexts.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setText("下拉刷新");
        headerTexts.addView(headerHint);
        headerTime = new TextView(context);
        headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerTime.setVisibility(View.GONE);
        headerTexts.addView(headerTime);
        LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textsParams.leftMargin = dp(8);
        headerContent.addView(headerTexts, textsParams);
        headerView = new LinearLayout(context);
        // Bottom gravity pins the content to the header's lower edge, so a partly pulled header
        // shows the content's lower part first.
        headerView.setGravity(Gravity.BOTTOM);
        headerView.addView(headerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        // Height 0 hides the header without removing it, so the header count, and with it position
        // - 1, stays fixed.
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so taps on the header are not item clicks.
        addHeaderView(headerView, null, false);

        // Footer: its content is hidden while load-more is off.
        footerContent = new LinearLayout(context);
        footerContent.setOrientation(LinearLayout.HORIZONTAL);
        footerContent.setGravity(Gravity.CENTER);
        int padding = dp(10);
        footerContent.setPadding(0, padding, 0, padding);
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(View.GONE);
        footerContent.addView(footerProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        footerHint = new TextView(context);
        footerHint.setText("查看更多");
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.leftMargin = dp(8);
        footerContent.addView(footerHint, hintParams);
        footerContent.setVisibility(View.GONE);
        // Tapping the footer is a second way to load; startLoadMore applies the same guards as
        // scrolling.
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footerView = new LinearLayout(context);
        footerView.addView(footerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footerView, null, false);

        // super is called because this class's own setOnScrollListener only stores the caller's
        // listener.
        super.setOnScrollListener(this);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setXListViewListener(IXListViewListener listViewListener) {
        this.listViewListener = listViewListener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            // Disabling also collapses any pulled header.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            // Clearing the flag lets a later re-enable load again even if stopLoadMore was never
            // called.
            loading = false;
        }
    }

    public void stopRefresh() {
        // Does nothing when no refresh is in progress, so a stray call cannot collapse a header
        // the user is still pulling.
        if (refreshing) {
            refreshing = false;
            headerProgress.setVisibility(View.GONE);
            headerHint.setText("下拉刷新");
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerProgress.setVisibility(View.GONE);
            footerHint.setText("查看更多");
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText("最近更新:" + time);
        headerTime.setVisibility(View.VISIBLE);
    }

    /**
     * The list keeps its own scroll listener (for load-more) and passes every event on to this
     * one.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            // When scrolling stops, the visible range is checked once more, which covers a list
            // that comes to rest at its end.
            checkLoadMore(getFirstVisiblePosition(), getChildCount(), getCount());
        }
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Layout passes report scrolls too; only a scroll made by the user loads more.
        if (scrollState != SCROLL_STATE_IDLE) {
            // Example: 20 data rows plus header and footer make 22 items; 8 visible from position
            // 14 gives 14 + 8 >= 22, so the footer is on screen and a load starts.
            checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        // A load waits until the footer row itself is visible. dataCount > 0 keeps an empty list,
        // whose header and footer are always in view, from loading.
        if (dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }

    private void startLoadMore() {
        // One guard for both the scroll and the tap path: disabled, already loading, refreshing or
        // no listener each return without changing anything.
        if (!pullLoadEnable || loading || refreshing || listViewListener == null) {
            return;
        }
        loading = true;
        footerProgress.setVisibility(View.VISIBLE);
        footerHint.setText("正在加载...");
        listViewListener.onLoadMore(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used so the list's own movement during the pull does
                // not skew the delta.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // A pull is only taken while the header row is first visible and the finger moves
                // down, or the header is already partly open, so an upward drag can shrink an open
                // header.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (pulledHeight > 0 || deltaY > 0)) {
                    // Example: pulled 30 px and a move of 36 px gives 30 + 36 / 1.8 = 50;
                    // setHeaderHeight clamps negative results to 0.
                    setHeaderHeight((int) (pulledHeight + deltaY / PULL_RATIO));
                    // pulledHeight already holds the new height here, so the hint reflects this
                    // move.
                    headerHint.setText(pulledHeight >= headerHeight ? "松开刷新数据" : "下拉刷新");
                    // Keeps the list scrolled to its top while the header grows.
                    setSelection(0);
                }
                break;
            // UP, CANCEL and any other action end the pull; resetting lastY makes the next gesture
            // start fresh.
            default:
                lastY = -1;
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && pulledHeight > 0) {
                    // Without a listener a full pull only collapses, since no one would call
                    // stopRefresh.
                    if (pulledHeight >= headerHeight && listViewListener != null) {
                        refreshing = true;
                        headerProgress.setVisibility(View.VISIBLE);
                        headerHint.setText("正在加载...");
                        // The header snaps to exactly its full height while refreshing, however
                        // far it was pulled.
                        setHeaderHeight(headerHeight);
                        listViewListener.onRefresh(this);
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // The event always reaches ListView as well, so normal scrolling and clicks keep working
        // during a pull.
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        pulledHeight = height;
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = height;
        // Setting the params again makes the header row relayout at its new height.
        headerView.setLayoutParams(params);
    }
}
