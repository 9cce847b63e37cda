/*
 * Stand-in for Google Play services (com.google.android.gms), a host program that can't run here.
 * It keeps only the members the app calls; see README.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;

/** Hands on to the device's LocationManager: its newest fix, and its updates. */
@SuppressLint("MissingPermission")
public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners =
            new HashMap<LocationListener, android.location.LocationListener>();

    /**
     * Unlike the fused provider, which blends its sources, this returns the newest last known fix
     * by time across all LocationManager providers, or null when none has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public PendingResult requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(listener, forward);
        LocationManager manager = manager(client);
        for (String provider : manager.getAllProviders()) {
            // Priority and fastest interval are ignored; each provider gets the request's interval
            // as minimum time and 0 as minimum distance.
            manager.requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
        }
        return new PendingResult();
    }

    public PendingResult removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            manager(client).removeUpdates(forward);
        }
        return new PendingResult();
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
