/*
 * Stand-in for the Google Mobile Ads library's AdRequest (not served by any registry): a request
 * built with its test devices. The stand-in AdView loads nothing with it.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
