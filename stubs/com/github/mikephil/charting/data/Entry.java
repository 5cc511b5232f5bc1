/*
 * Stand-in for the chart library's Entry (the library is not served by any registry in the form
 * this app calls): one value of a data set at an x index, carrying the app's date (yyyyMMdd) and
 * measure type with it.
 */
package com.github.mikephil.charting.data;

public class Entry {

    public String yearmonthday;
    public int measureType;
    private final float val;
    private final int xIndex;

    public Entry(String yearmonthday, int measureType, float val, int xIndex) {
        this.yearmonthday = yearmonthday;
        this.measureType = measureType;
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
