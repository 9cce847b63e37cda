/*
 * Shows places on a map hosted by the child MapOriginFragment, in one of two modes chosen by the
 * activity intent. With a DetailObject in EXTRA_DATA, it centres on that object at zoom 15, and a
 * NearObjectsLoader fetches nearby objects; onLoadFinished then adds their markers plus the
 * object's own. Without one, a list from EXTRA_ARRAY gets one marker per located object, the
 * camera is fitted around them, and the route button is hidden. In both modes the info window
 * adapter and its click listener are attached, and the route button opens a geo: URI for the
 * stored coordinates.
 */
package ru.elvitra.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import ru.elvitra.android.R;
import ru.elvitra.android.adapters.MapInfoAdapter;
import ru.elvitra.android.dialogs.ErrorDialog;
import ru.elvitra.android.listeners.MapInfoWindowClickListener;
import ru.elvitra.android.loaders.NearObjectsLoader;
import ru.elvitra.android.models.MapMarker;
import ru.elvitra.android.models.answers.DetailObject;
import ru.elvitra.android.models.answers.DetailObjectOrigin;
import ru.elvitra.android.models.answers.NearObject;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.ScreenUtils;
import ru.elvitra.android.utils.ViewUtils;

public class MapNearObjectsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void> {
    public static final float OBJECT_LOCATION_ZOOM = 15.0f;
    /**
     * %s formats each double through Double.toString, so coordinates always use a dot: 1.5 and
     * 2.25 give geo:1.5,2.25?q=1.5, 2.25.
     */
    private static final String GEO_FORMAT = "geo:%s,%s?q=%s, %s";

    /**
     * Coordinates of the single object; they stay 0.0 in list mode, where the route button that
     * reads them is hidden.
     */
    private double latitude;
    private double longitude;
    private DetailObject detailObject;

    private MapOriginFragment mapFragment;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child map fragment must be declared in this fragment's layout; a null map is handled
        // by the else branch below.
        mapFragment = ((MapOriginFragment) getChildFragmentManager().findFragmentById(R.id.mapNearFragment));
        GoogleMap map = mapFragment.getMap();
        if (map != null) {
            // Set before any marker is added, in either mode.
            mapFragment.markersLimit = Integer.MAX_VALUE;
            detailObject = (DetailObject) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_DATA);
            if (detailObject != null) {
                latitude = detailObject.getLat();
                longitude = detailObject.getLon();
                // Storing the object's id as redId lets addMarker recognise this object later and
                // give it a null selection flag.
                mapFragment.redId = detailObject.getId();
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), OBJECT_LOCATION_ZOOM));
                // NEAR_OBJECTS_LOADER must match the cases in onCreateLoader and onLoadFinished.
                getLoaderManager().initLoader(Constants.NEAR_OBJECTS_LOADER, null, this);
            } else {
                getActivity().findViewById(R.id.buildRouteButton).setVisibility(View.GONE);
                // EXTRA_ARRAY must be present in this mode, because the loop below throws on a
                // missing list.
                ArrayList<DetailObject> objects = (ArrayList<DetailObject>) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_ARRAY);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                boolean changeBoundsFlag = false;
                for (DetailObject object : objects) {
                    // (0, 0) is treated as having no location, so such objects get neither a
                    // marker nor a place in the bounds.
                    if (object.getLat() == 0.0 && object.getLon() == 0.0) {
                        continue;
                    }
                    changeBoundsFlag = true;
                    mapFragment.addMarker(new MapMarker(object, false));
                    builder.include(new LatLng(object.getLat(), object.getLon()));
                }
                // LatLngBounds.Builder.build throws when nothing was included, so the camera moves
                // only if at least one object was placed.
                if (changeBoundsFlag) {
                    moveCameraToSpan(map, builder);
                }
            }
            MapInfoAdapter infoAdapter = new MapInfoAdapter(mapFragment, getActivity());
            map.setInfoWindowAdapter(infoAdapter);
            map.setOnInfoWindowClickListener(new MapInfoWindowClickListener(infoAdapter, getActivity()));
        } else {
            // Without a map the screen is closed and a long toast tells the user why.
            getActivity().onBackPressed();
            ViewUtils.prepareToast(getActivity(), R.string.toast_map_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fits the bounds into the full screen width and the screen height minus margin_300, padded by
     * margin_110; if that call throws, it retries with margin_50 for both the height cut and the
     * padding.
     */
    private void moveCameraToSpan(GoogleMap map, LatLngBounds.Builder builder) {
        try {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                    ScreenUtils.getScreenWidth(getActivity()),
                    ScreenUtils.getScreenHeight(getActivity()) - getResources().getDimensionPixelSize(R.dimen.margin_300),
                    getResources().getDimensionPixelSize(R.dimen.margin_110)));
        } catch (Exception e) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),
                    ScreenUtils.getScreenWidth(getActivity()),
                    ScreenUtils.getScreenHeight(getActivity()) - getResources().getDimensionPixelSize(R.dimen.margin_50),
                    getResources().getDimensionPixelSize(R.dimen.margin_50)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_near_objects_layout, null);
        initClickListeners(rootView);
        return rootView;
    }

    private Marker addMarker(DetailObjectOrigin object, Boolean current) {
        // The object whose id matches redId always gets null as its flag; every other marker keeps
        // the value passed in.
        Boolean isSelected = object.getId().equals(mapFragment.redId) ? null : current;
        return mapFragment.addMarker(new MapMarker(object, isSelected));
    }

    private void initClickListeners(View rootView) {
        rootView.findViewById(R.id.buildRouteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any failure to open the URI, such as no app handling geo: links, shows an
                    // error dialog instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(GEO_FORMAT, latitude, longitude, latitude, longitude)));
                    startActivity(intent);
                } catch (Exception e) {
                    new ErrorDialog(getString(R.string.error_no_app_for_route)).show(getFragmentManager(), Constants.TAG_ERROR_DIALOG);
                }
            }
        });
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        // Only NEAR_OBJECTS_LOADER is known, and any other id yields null. detailObject is
        // non-null here, because the loader is started only in the single-object branch.
        Loader loader = null;
        switch (id) {
            case Constants.NEAR_OBJECTS_LOADER:
                loader = new NearObjectsLoader(detailObject.getId(), Constants.OPTION_ALL_OBJECTS, getActivity());
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {
        switch (loader.getId()) {
            case Constants.NEAR_OBJECTS_LOADER:
                NearObjectsLoader nearObjectsLoader = (NearObjectsLoader) loader;
                // A failed load skips the neighbours but still reaches the main object's marker
                // below.
                if (nearObjectsLoader.isOk()) {
                    NearObject nearObject = nearObjectsLoader.getNearObject();
                    if (nearObject.getItems() != null && nearObject.getItems().size() != 0) {
                        for (DetailObjectOrigin item : nearObject.getItems()) {
                            // The fetched object itself is skipped so that it is not placed twice.
                            if (!item.getId().equals(detailObject.getId())) {
                                addMarker(item, false);
                            }
                        }
                    }
                }
                // Added after the neighbours; its flag is null either way, since its id equals
                // redId.
                addMarker(detailObject, null);
                // Both checks run only after every marker is on the map.
                mapFragment.checkForNearMarkers();
                mapFragment.checkForCollisions();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {

    }
}
