/*
 * Stand-in for the Google Mobile Ads library's AdSize (not served by any registry): the size of a
 * banner in dp. Only the BANNER size the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
