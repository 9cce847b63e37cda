/*
 * Turns the inherited map into a static preview of one place: after the parent's setup, every
 * gesture is turned off, and setMarkerLocation drops a single category pin and frames it. Both
 * steps do nothing while map is null, and the host activity must be an OriginActivity for the pin
 * lookup.
 */
package ru.elvitra.android.fragments;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ru.elvitra.android.activities.origin.OriginActivity;
import ru.elvitra.android.models.answers.DetailObjectOrigin;
import ru.elvitra.android.utils.ViewUtils;

public class MapObjectFragment extends MapOriginFragment {

    private static final float NEAR_ZOOM = 14.0f;
    /**
     * Latitude shift of the camera centre; moving the centre 0.001 degrees north places the pin a
     * little below the middle of the view.
     */
    private static final double OFFSET = 0.001;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (map != null) {
            map.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    public void setMarkerLocation(final DetailObjectOrigin object, final double latitude, final double longitude) {
        if (map != null) {
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(latitude, longitude));
            options.icon(BitmapDescriptorFactory.fromResource(ViewUtils.getMapPinResource((OriginActivity) getActivity(), object.getCategory().getId(), false)));
            // Clears any marker click listener before the pin is added.
            map.setOnMarkerClickListener(null);
            map.addMarker(options);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude + OFFSET, longitude), NEAR_ZOOM));
        }
    }
}
