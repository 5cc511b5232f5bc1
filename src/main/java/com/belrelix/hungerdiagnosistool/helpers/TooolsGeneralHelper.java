/*
 * Stateless static helpers for layout sizing. One turns density-independent pixels into physical
 * pixels using the display density. The others read the default display's width or height,
 * choosing between two display APIs by platform level. The Activity-based methods go through the
 * activity's window manager. getScreenHeightFromService reads the window service from any Context.
 */
package com.belrelix.hungerdiagnosistool.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class TooolsGeneralHelper {

    /**
     * Scales by densityDpi / 160, because 160 dpi is the baseline where 1 dp equals 1 px. The
     * result is truncated, not rounded: 10 dp at 480 dpi gives 30 px, while 1.5 dp at 240 dpi
     * gives 2.25, which becomes 2.
     */
    public static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    @SuppressLint("NewApi")
    public static int getScreenWidth(Activity act){
        int width;
        Display display = act.getWindowManager().getDefaultDisplay();
        // Above HONEYCOMB_MR1, getSize fills a Point with the display size. Older levels fall back
        // to DisplayMetrics.widthPixels.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            Point size = new Point();
            display.getSize(size);
            width = size.x;

        }
        else
        {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            display.getMetrics(displaymetrics);
            width = displaymetrics.widthPixels;
        }
        return width;
    }

    @SuppressLint("NewApi")
    public static int getScreenHeight(Activity act){
        int height;
        Display display = act.getWindowManager().getDefaultDisplay();
        // Same split as getScreenWidth, but it reads size.y or heightPixels.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            Point size = new Point();
            display.getSize(size);
            height = size.y;

        }
        else
        {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            display.getMetrics(displaymetrics);
            height = displaymetrics.heightPixels;
        }
        return height;
    }

    /**
     * Uses the older Display.getHeight, so it works from any Context, such as a service, without
     * an Activity.
     */
    public static int getScreenHeightFromService(Context ctx){

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        return height;
    }
}
