/*
 * Holds the ad unit identifier string as a shared constant.
 */
package com.belrelix.hungerdiagnosistool.helpers;

public class Constants {

    public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
}
