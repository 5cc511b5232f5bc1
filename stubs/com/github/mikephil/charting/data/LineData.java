/*
 * Stand-in for the chart library's LineData (the library is not served by any registry in the
 * form this app calls): the x labels, the data sets and the limit lines of a line chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.LimitLine;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<String> xVals;
    private final List<LineDataSet> dataSets;
    private final List<LimitLine> limitLines = new ArrayList<LimitLine>();

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        this.dataSets = dataSets != null ? dataSets : new ArrayList<LineDataSet>();
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    /** Number of x positions: the x labels, or more if an entry's x index lies beyond them. */
    public int getXCount() {
        int count = xVals.size();
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getEntries()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return count;
    }

    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : dataSets) {
            count += set.getEntries().size();
        }
        return count;
    }
}
