/*
 * Stand-in for the chart library's OnChartValueSelectedListener (the library is not served by any
 * registry in the form this app calls): told when a tap selects an entry or selects nothing.
 */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex);

    void onNothingSelected();
}
