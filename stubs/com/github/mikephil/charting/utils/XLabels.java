/*
 * Stand-in for the chart library's XLabels (the library is not served by any registry in the form
 * this app calls): the labels under the chart and the spacing between them.
 */
package com.github.mikephil.charting.utils;

public class XLabels extends LabelBase {

    /** Where the x labels go; this chart always draws them under the chart. */
    public enum XLabelPosition {
        BOTTOM
    }

    private int spaceBetweenLabels = 4;

    public void setPosition(XLabelPosition position) {
    }

    /** Least free space between two drawn labels, in characters; labels that would crowd are skipped. */
    public void setSpaceBetweenLabels(int characters) {
        this.spaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
