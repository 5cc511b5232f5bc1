/*
 * Stand-in for the chart library's ColorTemplate (the library is not served by any registry in the
 * form this app calls): the holo blue colour.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
