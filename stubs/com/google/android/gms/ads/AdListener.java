/*
 * Stand-in for the Google Mobile Ads library's AdListener (not served by any registry): the
 * callback an AdView reports a loaded ad to. The stand-in AdView loads nothing, so it is never
 * called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
