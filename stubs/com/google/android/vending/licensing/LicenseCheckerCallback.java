/*
 * Stand-in for the Google Play licensing library's callback interface (not served by any
 * registry): the interface alone, so the activities' callback classes compile. Nothing calls a
 * checker.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
