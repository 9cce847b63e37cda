/*
 * Stand-in for Google Maps of Play services (com.google.android.gms.maps), a renderer that can't
 * run here. It keeps markers, camera and listeners, and computes what is visible; see README.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, zoom);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, zoom);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, 0, 0, padding);
    }

    /** Centres the bounds and takes the largest zoom that shows them inside the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight) {
                // A width or height of 0 takes the map view's size here, so the padding-only form
                // works before layout, where the library throws IllegalStateException.
                int w = Math.max(1, (width > 0 ? width : viewWidth) - 2 * padding);
                int h = Math.max(1, (height > 0 ? height : viewHeight) - 2 * padding);
                double west = Projection.x(bounds.southwest.longitude);
                double east = Projection.x(bounds.northeast.longitude);
                double north = Projection.y(bounds.northeast.latitude);
                double south = Projection.y(bounds.southwest.latitude);
                double scale = Math.min(w / Math.max(east - west, 1e-9), h / Math.max(south - north, 1e-9));
                float zoom = (float) Math.min(21, Math.log(scale) / Math.log(2));
                return new CameraPosition(new LatLng(Projection.latitude((north + south) / 2),
                        Projection.longitude((west + east) / 2)), zoom);
            }
        };
    }
}
