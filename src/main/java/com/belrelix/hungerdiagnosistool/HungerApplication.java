package com.belrelix.hungerdiagnosistool;

import android.app.Application;
import android.content.Context;

import com.belrelix.hungerdiagnosistool.customviews.MyMarkerView;

/**
 * The application object: hands out the application context to the helpers and holds the weight
 * conversion factors.
 */
public class HungerApplication extends Application {

    // kilograms in one pound and in one stone, the same values the chart marker converts with
    public float KGSINONELB = MyMarkerView.KGSINONELB;
    public float KGSINONESTONE = MyMarkerView.KGSINONESTONE;

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
