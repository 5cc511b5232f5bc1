/*
 * Stand-in for the chart library's LimitLine (the library is not served by any registry in the
 * form this app calls): a horizontal line at a y value, with its colour, width, optional dashes and
 * optional value label.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public class LimitLine {

    private final float limit;
    private int lineColor = Color.rgb(237, 91, 91);
    private float lineWidth = 2f;
    private DashPathEffect dashPathEffect;
    private boolean drawValue = true;

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    /** Width of the line in pixels. */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        this.dashPathEffect = new DashPathEffect(new float[] {lineLength, spaceLength}, phase);
    }

    public void setDrawValue(boolean drawValue) {
        this.drawValue = drawValue;
    }

    public float getLimit() {
        return limit;
    }

    public int getLineColor() {
        return lineColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public DashPathEffect getDashPathEffect() {
        return dashPathEffect;
    }

    public boolean isDrawValueEnabled() {
        return drawValue;
    }
}
