package com.belrelix.hungerdiagnosistool.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scroll position and the touch down, up and cancel events
 * of a drag to an ObservableScrollViewCallbacks.
 */
public class ObservableScrollView extends HorizontalScrollView implements Scrollable {

    /**
     * Direction of the last drag: LEFT when scrollX went down, RIGHT when it went up, STOP when it
     * did not move.
     */
    public enum ScrollState {
        STOP,
        LEFT,
        RIGHT
    }

    private ObservableScrollViewCallbacks callbacks;
    private boolean firstScroll;
    private boolean dragging;
    private int downScrollX;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            callbacks.onScrollChanged(l, firstScroll, dragging);
            firstScroll = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The first scroll after a touch down is flagged as such.
                    firstScroll = true;
                    dragging = true;
                    downScrollX = getScrollX();
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    ScrollState state = ScrollState.STOP;
                    if (getScrollX() < downScrollX) {
                        state = ScrollState.LEFT;
                    } else if (getScrollX() > downScrollX) {
                        state = ScrollState.RIGHT;
                    }
                    callbacks.onUpOrCancelMotionEvent(state);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        callbacks = listener;
    }

    @Override
    public void scrollHorizontallyTo(int x) {
        scrollTo(x, getScrollY());
    }

    @Override
    public int getCurrentScrollX() {
        return getScrollX();
    }
}
