/*
 * Stand-in for the chart library's axis labels (the library is not served by any registry in the
 * form this app calls): typeface, size and colour that the x and y labels share.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class LabelBase {

    private Typeface typeface;
    private float textSize = 10f;
    private int textColor = Color.BLACK;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /** Text size in pixels. */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }
}
