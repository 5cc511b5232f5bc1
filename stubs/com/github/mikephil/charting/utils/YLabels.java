/*
 * Stand-in for the chart library's YLabels (the library is not served by any registry in the form
 * this app calls): the value labels left of the chart.
 */
package com.github.mikephil.charting.utils;

public class YLabels extends LabelBase {
}
