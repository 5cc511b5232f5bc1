/*
 * Stand-in for the chart library's LineDataSet (the library is not served by any registry in the
 * form this app calls): the entries of one line with its colour, line width, circle size and one
 * circle colour per entry.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {

    private final List<Entry> entries;
    private int color = Color.rgb(140, 234, 255);
    private float lineWidth = 1f;
    private float circleSize = 4f;
    private int[] circleColors = {Color.rgb(140, 234, 255)};

    public LineDataSet(List<Entry> yVals, String label) {
        this.entries = yVals;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Width of the line in dp. */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    /** Radius of the circles in pixels. */
    public void setCircleSize(float size) {
        this.circleSize = size;
    }

    /** Colour of each entry's circle, by the entry's position; the array repeats if short. */
    public void setCircleColors(int[] colors) {
        this.circleColors = colors;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public int getCircleColor(int index) {
        if (circleColors == null || circleColors.length == 0) {
            return color;
        }
        return circleColors[index % circleColors.length];
    }
}
