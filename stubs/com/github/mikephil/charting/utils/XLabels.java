/*
 * Stand-in for the chart library's XLabels (the library is not served by any registry in the form
 * this app calls): position, typeface, size, colour and spacing of the x labels.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;
import android.graphics.Typeface;

public class XLabels {

    /** Where the x labels go; this chart draws them under the chart. */
    public enum XLabelPosition {
        BOTTOM
    }

    private XLabelPosition position = XLabelPosition.BOTTOM;
    private Typeface typeface;
    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private int spaceBetweenLabels = 4;

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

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

    /** Least free space between two drawn labels, in characters; labels that would crowd are skipped. */
    public void setSpaceBetweenLabels(int characters) {
        this.spaceBetweenLabels = characters;
    }

    public XLabelPosition getPosition() {
        return position;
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

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
