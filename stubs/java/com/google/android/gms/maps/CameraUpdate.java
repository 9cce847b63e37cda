/*
 * Stand-in for Google Maps of Play services (com.google.android.gms.maps), a renderer that can't
 * run here. It keeps markers, camera and listeners, and computes what is visible; see README.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Turns the current camera into the next one, for a view of the given size. */
public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
