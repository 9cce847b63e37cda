/*
 * Stand-in for Google Play services (com.google.android.gms), a host program that can't run here.
 * It keeps only the members the app calls; see README.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
