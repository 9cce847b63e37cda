/*
 * Stand-in for Google Play services (com.google.android.gms), a host program that can't run here.
 * It keeps only the members the app calls; see README.
 */
package com.google.android.gms.common;

import android.content.Context;

/** Play services are always there for the stand-in. */
public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
