/*
 * Stand-in for the chart library's MarkerView (the library is not served by any registry in the
 * form this app calls): a layout inflated into a RelativeLayout and measured at once; the chart
 * calls refreshContent for the selected entry and draws the view at the entry's point plus the
 * offsets.
 */
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

    private float xOffset;
    private float yOffset;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(layoutResource, this, true);
        measureAndLayout();
    }

    /** Shift, in pixels, of the view's top-left corner from the selected point. */
    public void setOffsets(float x, float y) {
        this.xOffset = x;
        this.yOffset = y;
    }

    /** Fills the view for the selected entry. */
    public abstract void refreshContent(Entry e, int dataSetIndex);

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    /** Measures the view at its own size and lays it out at (0, 0). */
    public void measureAndLayout() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Draws the view with its top-left corner at (left, top) of the canvas. */
    public void drawAt(Canvas canvas, float left, float top) {
        canvas.save();
        canvas.translate(left, top);
        draw(canvas);
        canvas.restore();
    }
}
