/*
 * Tests the map screen opened from the section list. openMap syncs data, selects Moscow, places
 * the device near a spot where three places share one position, opens the list and follows its
 * bottom bar into MapActivity. It then waits until grouped markers appear. markers splits the
 * map's markers by whether their snippet starts with "collision_", the prefix of markers that
 * stand for a group. Single-place markers carry a place id as their snippet, and that id keys
 * mapFragment.markers. Every test starts from openMap, so the city and device location are set
 * before the list opens.
 */
package ru.elvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ru.elvitra.android.activities.MapActivity;
import ru.elvitra.android.activities.ObjectDetailActivity;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.dialogs.MapCollisionDialog;
import ru.elvitra.android.models.answers.SectionItem;

/** J13 the map of the list, J15 markers that stand for several places. */
public class MapTest extends AppTestCase {

    /** The map opened from the list's map bar, near the mall where three places stand together. */
    private MapActivity openMap() {
        syncData();
        selectCity("moscow", "Москва");
        setDeviceLocation(55.7803, 37.60287);
        SectionActivity list = SectionTest.open(new Intent(app(), SectionActivity.class));
        // Under Robolectric the click does not run the map; it only records the intent.
        // nextStarted takes that intent from the list, and launch builds MapActivity from it, so
        // the map gets exactly the extras the list put in.
        list.findViewById(R.id.actionBottomView).performClick();
        Intent intent = nextStarted(list);
        assertStarted(MapActivity.class, intent);
        MapActivity map = launch(MapActivity.class, intent);
        // Markers load asynchronously. With the device beside the three co-located places, the
        // first grouped marker on the map is the sign that the visible region has been loaded.
        waitFor(() -> !markers(map, true).isEmpty());
        return map;
    }

    /**
     * With grouped true it keeps the group markers, otherwise the single-place ones; comparing the
     * startsWith result to grouped lets one loop serve both. The order is that of getMarkers.
     */
    private static List<Marker> markers(MapActivity map, boolean grouped) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : map.mapFragment.getMap().getMarkers()) {
            if (marker.getSnippet().startsWith("collision_") == grouped) {
                found.add(marker);
            }
        }
        return found;
    }

    @Test
    public void markersOfTheVisibleRegionOpenTheirPlace() {
        MapActivity map = openMap();
        GoogleMap googleMap = map.mapFragment.getMap();
        // Only the places in the region shown are asked for, not the whole city.
        int inCity = 0;
        int seen = 0;
        // Counts the server's Moscow places and how many of them got a marker. The check needs
        // more than one but fewer than all, so a load of the whole city fails it: with 30 places
        // in the city, a seen of 12 passes, while 30 or 1 fails.
        for (com.google.gson.JsonElement e : server.places) {
            if (e.getAsJsonObject().get("city").getAsString().equals("moscow")) {
                inCity++;
                seen += map.mapFragment.markers.containsKey(e.getAsJsonObject().get("_id").getAsString()) ? 1 : 0;
            }
        }
        assertTrue(seen > 1 && seen < inCity);

        // The snippet of a single-place marker is its place id, so looking it up in
        // mapFragment.markers gives the SectionItem the marker stands for.
        Marker marker = markers(map, false).get(0);
        SectionItem place = (SectionItem) map.mapFragment.markers.get(marker.getSnippet());
        // clickMarker returns the info window view, whose title must be the place's name. The icon
        // check reads the marker icon's resourceId through SectionTest.field to see that the pin
        // switched to its selected drawable.
        View window = googleMap.clickMarker(marker);
        assertEquals(place.getName(), ((TextView) window.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(R.drawable.map_pin_unknown_selected, SectionTest.field(marker.getIcon(), "resourceId"));
        // A pan after the tap loads the places of the new region; the tapped pin stays chosen.
        String away = "111af0000000000000000000";
        // This id is expected only in the region the camera moves to. Checking that it is absent
        // first makes the later wait prove that the pan started a new load.
        assertTrue(!map.mapFragment.markers.containsKey(away));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.733, 37.578), 15));
        waitFor(() -> map.mapFragment.markers.containsKey(away));
        // The same Marker object is checked again, so reloading the region must keep the tapped
        // pin's selected icon rather than reset it.
        assertEquals(R.drawable.map_pin_unknown_selected, SectionTest.field(marker.getIcon(), "resourceId"));
        googleMap.clickInfoWindow(marker);
        Intent detail = nextStarted(map);
        assertStarted(ObjectDetailActivity.class, detail);
        // The detail screen gets the place id under "extraData".
        assertEquals(place.getId(), detail.getStringExtra("extraData"));
    }

    @Test
    public void searchFilterAndMyLocationWorkOnTheMap() {
        MapActivity map = openMap();
        GoogleMap googleMap = map.mapFragment.getMap();

        // A typed query shows the places that match it.
        map.findViewById(R.id.buttonMapSearch).performClick();
        android.widget.EditText field = (android.widget.EditText) map.findViewById(R.id.searchEditText);
        field.setText("Бар");
        // The search runs on the keyboard's search action, not while typing.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The wait needs a non-empty result in which every item has the query in its name or its
        // category name; an empty map would not end it.
        waitFor(() -> map.mapFragment.markers.size() > 0 && map.mapFragment.markers.values().stream().allMatch(
                item -> ((SectionItem) item).getName().contains("Бар") || ((SectionItem) item).getCategoryName().contains("Бар")));

        // My location brings the camera back to the device.
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                new com.google.android.gms.maps.model.LatLng(55.70, 37.50), 12));
        // The camera was first moved away so that this click has something to undo. The latitude
        // must equal the one set in openMap, to within 1e-6.
        map.findViewById(R.id.buttonMyLocation).performClick();
        assertEquals(55.7803, googleMap.getCameraPosition().target.latitude, 1e-6);

        // The filter button opens the filters of the map's places.
        waitFor(() -> map.mapFragment.getFilters() != null);
        // The button is pressed only after getFilters is non-null, so it acts on filters built
        // from the loaded places.
        map.findViewById(R.id.buttonMapFilter).performClick();
        assertStarted(ru.elvitra.android.activities.FilterActivity.class, nextStarted(map));
    }

    @Test
    public void aMarkerOfSeveralPlacesListsThemAndARowOpensOne() {
        MapActivity map = openMap();
        // Each of the three places at the mall stands for the group, at the same spot, after a
        // second load of the same region too.
        List<Marker> first = markers(map, true);
        // There is one group marker for each of the three places at the shared spot, not a single
        // marker for the group.
        assertEquals(3, first.size());
        GoogleMap googleMap = map.mapFragment.getMap();
        // Moving the camera to its own target and zoom keeps the region but starts a fresh load.
        // The wait until the first Marker object leaves the map shows the markers were rebuilt,
        // and the count is checked again so that a reload neither duplicates nor drops group
        // markers.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, googleMap.getCameraPosition().zoom));
        waitFor(() -> !googleMap.getMarkers().contains(first.get(0)));
        List<Marker> grouped = markers(map, true);
        assertEquals(3, grouped.size());

        // The dialog is added through the fragment manager under "tagMapDialog" and is not there
        // at once, hence the wait.
        googleMap.clickMarker(grouped.get(0));
        waitFor(() -> map.getSupportFragmentManager().findFragmentByTag("tagMapDialog") != null);
        MapCollisionDialog dialog = (MapCollisionDialog) map.getSupportFragmentManager().findFragmentByTag("tagMapDialog");
        ListView rows = (ListView) dialog.getView().findViewById(R.id.dialogListView);
        List<String> names = new ArrayList<>();
        // Rows are built through the adapter rather than read from the ListView's children,
        // because a list that has not been laid out may hold no child views. Each row's title is
        // collected.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.titleTextView)).getText().toString());
        }
        assertEquals(3, names.size());
        assertTrue(names.toString(), names.contains("ТЦ Галерея"));

        // A row built by the adapter is clicked directly. Its order is not asserted, so only that
        // some id reaches the detail screen is checked.
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent detail = nextStarted(map);
        assertStarted(ObjectDetailActivity.class, detail);
        assertNotNull(detail.getStringExtra("extraData"));
    }
}
