/*
 * Callbacks a horizontally scrolling view sends on scroll changes, touch down, and touch up or
 * cancel.
 */
package com.belrelix.hungerdiagnosistool.customviews;

public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollX, boolean firstScroll, boolean dragging);
    void onDownMotionEvent();
    void onUpOrCancelMotionEvent(ObservableScrollView.ScrollState scrollState);
}
