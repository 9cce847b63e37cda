/*
 * Stand-in for Google Maps of Play services (com.google.android.gms.maps), a renderer that can't
 * run here. It keeps markers, camera and listeners, and computes what is visible; see README.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/** Web Mercator on 256-pixel tiles: world x and y of zoom 0 run from 0 to 256. */
public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double scale = Math.pow(2, camera.zoom);
        double cx = x(camera.target.longitude);
        double cy = y(camera.target.latitude);
        double halfW = width / 2.0 / scale;
        double halfH = height / 2.0 / scale;
        double west = longitude(cx - halfW);
        double east = longitude(cx + halfW);
        double north = latitude(cy - halfH);
        double south = latitude(cy + halfH);
        return new VisibleRegion(new LatLng(south, west), new LatLng(south, east),
                new LatLng(north, west), new LatLng(north, east));
    }

    static double x(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    static double longitude(double x) {
        return x / 256 * 360 - 180;
    }

    static double latitude(double y) {
        double n = Math.PI - 2 * Math.PI * y / 256;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
