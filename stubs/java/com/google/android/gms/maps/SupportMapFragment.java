/*
 * Stand-in for Google Maps of Play services (com.google.android.gms.maps), a renderer that can't
 * run here. It keeps markers, camera and listeners, and computes what is visible; see README.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A support fragment with a plain view, whose map keeps the view for its size. */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private View mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new FrameLayout(inflater.getContext());
        map = new GoogleMap(mapView);
        return mapView;
    }

    public GoogleMap getMap() {
        return map;
    }
}
