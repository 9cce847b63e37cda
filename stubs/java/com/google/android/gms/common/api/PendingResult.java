/*
 * Stand-in for Google Play services (com.google.android.gms), a host program that can't run here.
 * It keeps only the members the app calls; see README.
 */
package com.google.android.gms.common.api;

public class PendingResult {
}
