/*
 * Builds the map's info window for a tapped marker and tracks which marker is drawn as selected.
 * The marker's snippet is the key into the fragment's marker map, whose value is either a section
 * item or a detail object. getInfoWindow copies that value's fields into this adapter, fills the
 * window, swaps the pin icons and then calls returnView. When several markers share the id,
 * returnView posts a collision dialog and returns an empty view instead. Selection state is split
 * between this adapter (previous object, marker and category) and the fragment's selectedId, redId
 * and excludeId.
 */
package ru.elvitra.android.adapters;

import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.origin.OriginActivity;
import ru.elvitra.android.dialogs.MapCollisionDialog;
import ru.elvitra.android.fragments.MapOriginFragment;
import ru.elvitra.android.models.MapMarker;
import ru.elvitra.android.models.answers.DetailObjectOrigin;
import ru.elvitra.android.models.answers.SectionItem;
import ru.elvitra.android.singletons.HandlerSingleton;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.LocationUtils;
import ru.elvitra.android.utils.ViewUtils;

public class MapInfoAdapter implements GoogleMap.InfoWindowAdapter {

    private MapOriginFragment mapFragment;
    private FragmentActivity activity;
    /**
     * These three fields describe the marker currently drawn as selected, so its icon can be
     * restored when another marker is chosen.
     */
    private Object selectedObject;
    private Marker selectedMarker;
    private String previousCategoryId;
    public boolean isInfoWindowLocked;

    /**
     * The object fields below are overwritten by fillFields on each call and then read by
     * getInfoWindow and returnView. If a call fails early, they still hold the previous marker's
     * values.
     */
    public String id;
    private double objectLat;
    private double objectLon;
    public String name;
    private String rating;
    private String categoryName;
    private String price;
    private String free;

    /**
     * Delay in milliseconds before the collision dialog is shown.
     */
    private static final long MARKER_DIALOG_DELAY = 600;

    public MapInfoAdapter(MapOriginFragment mapFragment, FragmentActivity activity) {
        this.mapFragment = mapFragment;
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = activity.getLayoutInflater().inflate(R.layout.part_map_info_window, null);
        try {
            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            TextView categoryTextView = (TextView) view.findViewById(R.id.categoryTextView);
            TextView ratingTextView = (TextView) view.findViewById(R.id.ratingTextView);
            TextView distanceTextView = (TextView) view.findViewById(R.id.distanceTextView);
            DetailObjectOrigin detailObjectOrigin = null;
            SectionItem sectionItem = null;
            // The snippet selects the entry. Any value that is not a SectionItem is cast to
            // DetailObjectOrigin, so another type, or a missing entry, throws inside the try
            // below.
            if (mapFragment.markers.get(marker.getSnippet()) instanceof SectionItem) {
                sectionItem = (SectionItem) mapFragment.markers.get(marker.getSnippet());
                fillFields(sectionItem);
            } else {
                detailObjectOrigin = (DetailObjectOrigin) mapFragment.markers.get(marker.getSnippet());
                fillFields(detailObjectOrigin);
            }
            titleTextView.setText(name);
            if (TextUtils.isEmpty(rating)) {
                ratingTextView.setText(Constants.UNKNOWN);
            } else {
                ratingTextView.setText(rating);
            }
            // Tells the fragment which object id the open window belongs to.
            mapFragment.excludeId = id;
            Location userLocation = LocationUtils.getUserLocation(activity);
            distanceTextView.setText(LocationUtils.getDistanceString(activity, LocationUtils.distanceFrom(userLocation.getLatitude(), userLocation.getLongitude(), objectLat, objectLon)));
            // Without a price, only the category name is shown; otherwise the price and free flag
            // are formatted into the same view.
            if (price == null) {
                categoryTextView.setText(categoryName);
            } else {
                ViewUtils.setMapCategoryText(activity, categoryName, categoryTextView, price, free);
            }

            // Устанавливаем новый выбранный маркер
            if (sectionItem != null) {
                selectNewMarker(sectionItem, sectionItem.getId(), sectionItem.getCategory().getId(), marker);
            } else {
                selectNewMarker(detailObjectOrigin, detailObjectOrigin.getId(), detailObjectOrigin.getCategory().getId(), marker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnView(id, name, view, marker);
    }

    private void fillFields(DetailObjectOrigin detailObjectOrigin) {
        id = detailObjectOrigin.getId();
        name = detailObjectOrigin.getName();
        rating = detailObjectOrigin.getRating();
        objectLat = detailObjectOrigin.getLat();
        objectLon = detailObjectOrigin.getLon();
        price = detailObjectOrigin.getPrice();
        categoryName = detailObjectOrigin.getCategory().getName();
        free = String.valueOf(detailObjectOrigin.isFree());
    }

    private void fillFields(SectionItem sectionItem) {
        id = sectionItem.getId();
        name = sectionItem.getName();
        rating = sectionItem.getRating();
        objectLat = sectionItem.getLat();
        objectLon = sectionItem.getLon();
        price = sectionItem.getPrice();
        categoryName = sectionItem.getCategory().getName();
        free = sectionItem.getFree();
    }

    /**
     * Does nothing when the id is already selected. Otherwise it restores the old pin with
     * isCollision false, highlights the new one with true, and passes null in either step when the
     * id in question equals the fragment's redId.
     */
    private void selectNewMarker(Object newSelectedObject, String id, String categoryId, Marker marker) {
        try {
            // Если маркер маркер еще не выбран
            if (mapFragment.selectedId == null || !mapFragment.selectedId.equals(id)) {
                // Если предыдущий маркер существует и был не красный
                Boolean isCollision = false;
                // When the previously selected id equals redId, its pin is restored with null
                // instead of false.
                if (mapFragment.redId.equals(mapFragment.selectedId)) {
                    isCollision = null;
                }
                // The old icon is restored only if this adapter itself recorded a previous
                // selection; a selectedId set elsewhere with no stored marker is skipped.
                if (mapFragment.selectedId != null
                        && selectedObject != null) {
                    selectedMarker.setIcon(ViewUtils.getMapPin((OriginActivity) activity, previousCategoryId, isCollision));
                }
                // Устанавливаем новые параметры
                mapFragment.selectedId = id;
                previousCategoryId = categoryId;
                selectedObject = newSelectedObject;
                selectedMarker = marker;
                // Заменяем иконку на выделенные
                isCollision = true;
                if (mapFragment.redId.equals(mapFragment.selectedId)) {
                    isCollision = null;
                }
                marker.setIcon(ViewUtils.getMapPin((OriginActivity) activity, categoryId, isCollision));
                // Запускаем сборщик мусора
                System.gc();
            }
        } catch (Exception e) {
            // On failure the selection is cleared, so the next tap on any marker is handled as a
            // new selection.
            mapFragment.selectedId = null;
            e.printStackTrace();
        }
    }

    /**
     * More than one marker under this id locks the info window, posts the collision dialog after
     * 600 ms and returns an empty view. Otherwise the lock is cleared, and a null name also gives
     * an empty view.
     */
    private View returnView(String id, String name, View view, final Marker marker) {
        final ArrayList<MapMarker> mapMarkers = mapFragment.nearMarkersMap.get(id);
        if (mapMarkers != null && mapMarkers.size() > 1) {
            isInfoWindowLocked = true;
            HandlerSingleton.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    (new MapCollisionDialog(mapMarkers)).show(activity.getSupportFragmentManager(), Constants.TAG_MAP_DIALOG);
                    // The info window is hidden once the dialog is shown.
                    marker.hideInfoWindow();
                }
            }, MARKER_DIALOG_DELAY);
            return new View(activity);
        } else {
            isInfoWindowLocked = false;
            if (name == null) {
                return new View(activity);
            }
        }
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow returns a view on every path, so this content callback is not used in its
        // place.
        return null;
    }

}
