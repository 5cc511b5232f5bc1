/*
 * Stand-in for the chart library's BarLineChartBase (the library is not served by any registry in
 * the form this app calls): the base of the line chart, holding the border positions.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class BarLineChartBase extends View {

    /** A side of the chart area along which the border is drawn. */
    public enum BorderPosition {
        LEFT, RIGHT, TOP, BOTTOM
    }

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
