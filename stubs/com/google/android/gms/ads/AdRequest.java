/*
 * Stand-in for the Google Mobile Ads library's AdRequest (not served by any registry): a request
 * built with its test devices. The stand-in AdView loads nothing with it.
 */
package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    private final Set<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = new LinkedHashSet<String>(builder.testDevices);
    }

    public static final class Builder {

        private final Set<String> testDevices = new LinkedHashSet<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
