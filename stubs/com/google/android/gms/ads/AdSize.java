/*
 * Stand-in for the Google Mobile Ads library's AdSize (not served by any registry): the banner
 * size the app asks for. The stand-in AdView shows nothing, so no size is kept.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
}
