/*
 * Contract for a pull-to-zoom view with a root of type T, exposing its header, zoom and root
 * views, its state flags and styled-attribute parsing.
 */
package com.android.widget.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    boolean isParallax();

    boolean isPullToZoomEnabled();

    /**
     * 判断图片是否正在放大，如果是，返回true不拦截事件
     *
     * @return
     */
    boolean isZooming();

    boolean isHideHeader();

    View getHeaderView();

    View getZoomView();

    T getPullRootView();

    /**
     * 处理原生属性解析
     *
     * @param attrs
     */
    void handleStyledAttributes(TypedArray attrs);

}
