/*
 * Shows places on a Google map and keeps them in step with the camera. Each load restarts
 * SECTION_LOADER, whose onCreateLoader builds a SectionListLoader from the visible region and the
 * query, category, net and filter fields, and onLoadFinished hands the items to an AsyncTask that
 * adds markers for ids not yet in markersList. Camera moves start reloads unless one of three
 * flags holds them off: a two-second block (at startup and after animating to a selected object),
 * a pending zoom to span, or a pending animation to a selected object. processSearch and the
 * filter result in onActivityResult rewrite those fields, clear the map and force a reload. Search
 * mode swaps the location and filter buttons for a search panel and animates the search bar's
 * margins and height; while it is on, the loading bar views are left alone.
 */
package ru.elvitra.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.Serializable;
import java.util.ArrayList;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.FilterActivity;
import ru.elvitra.android.activities.MapActivity;
import ru.elvitra.android.adapters.MapInfoAdapter;
import ru.elvitra.android.listeners.ActionInformationLongClickListener;
import ru.elvitra.android.listeners.MapInfoWindowClickListener;
import ru.elvitra.android.loaders.SectionListLoader;
import ru.elvitra.android.models.Filters;
import ru.elvitra.android.models.MapMarker;
import ru.elvitra.android.models.SelectedDialogFilters;
import ru.elvitra.android.models.SelectedFilterBooleans;
import ru.elvitra.android.models.answers.Net;
import ru.elvitra.android.models.answers.SearchResult;
import ru.elvitra.android.models.answers.SectionItem;
import ru.elvitra.android.models.answers.SectionObject;
import ru.elvitra.android.models.answers.SpecificItem;
import ru.elvitra.android.singletons.HandlerSingleton;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.LocationUtils;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;

/**
 * Map screen: SECTION_LOADER fetches objects for the visible region, a query or one selected object, and
 * draws them as markers. Search mode and filter results change what the next load asks for.
 */
public class MapFragment extends MapOriginFragment implements LoaderManager.LoaderCallbacks<Void> {

    /**
     * Zoom level used when centring on the user's position; it is also the starting zoom, since
     * onActivityCreated moves there before the first load.
     */
    public static final float MY_LOCATION_ZOOM = 13.0f;
    /**
     * Milliseconds the camera listener stays blocked after cameraChangeBlock; the first load at
     * startup waits this long too.
     */
    private static final long CAMERA_DELAY = 2000;
    /**
     * Written into the filter screen's intent as EXTRA_CATEGORY_ID; onActivityResult reads the
     * same extra from the returned data to recognise a filter result. Returned data without it
     * reads as 0 and matches no case.
     */
    public static final int ID_FILTER = 1;
    public static final int ID_SEARCH = 2;

    /**
     * query is the search text handed to the loader; lastQuery is the query the previous finished
     * load reported, starting empty so the first non-empty query never counts as a repeat.
     */
    private String section, query, lastQuery = "";
    private EditText searchEditText;
    private SpecificItem extraFilter;
    private SearchResult.Category category;
    private int boundsPadding;
    /**
     * data is the last search result's extras and is passed as loader args on every load;
     * filtersData holds filter selections, first from the launching intent and later from the
     * filter screen, and addFilters reads it afresh on each load.
     */
    private Bundle data, filtersData;
    private boolean isBlockCameraListener, isSearchModeEnabled, isNeedAnimateToSelectedObject, isNeedIgnoreRegion, isFirstTime = true;
    private Filters filters;
    private LinearLayout mapSearchLayout;
    private RelativeLayout.LayoutParams mapSearchLayoutParams;
    private Net net;
    private SelectedDialogFilters selectedDialogFilters;
    private SelectedFilterBooleans booleanFilters;
    /**
     * Rebuilt on every SECTION_LOADER creation, emptied in onCreateLoader and refilled by
     * addFilters; also sent to the filter screen so it opens with the current selection.
     */
    private ArrayList<SpecificItem> filterItems = new ArrayList<>();
    /**
     * While true, camera moves do not reload, and the next drawn result may frame the camera
     * around the results.
     */
    private boolean isNeedZoomToSpan;
    /**
     * Collects the points to frame; boundsBuilderCount counts them because a fit is only animated
     * with at least two points.
     */
    private LatLngBounds.Builder boundsBuilder;
    private int boundsBuilderCount;
    /**
     * Added to the search bar's animated margin to give its top margin; nothing in this class
     * assigns it.
     */
    public int topPadding;
    /**
     * Marker task for the latest result, kept so a newer result can cancel it.
     */
    private AsyncTask<Void, SectionItem, Void> setupTask;

    @SuppressLint("InflateParams")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (map != null) {
            // boundsPadding is reused as the margin for every newLatLngBounds fit in this class.
            boundsPadding = getResources().getDimensionPixelSize(R.dimen.margin_25);
            map.setPadding(boundsPadding, getResources().getDimensionPixelSize(R.dimen.margin_100), boundsPadding, getResources().getDimensionPixelSize(R.dimen.margin_35));
            // getExtras must run before initViews, which attaches a touch listener to the
            // searchEditText it finds.
            getExtras();
            // An incoming query asks for the first result to be framed, so zoom to span is set
            // before any load.
            if (query != null) {
                isNeedZoomToSpan = true;
            }
            // Blocks the camera listener for CAMERA_DELAY and then runs the first load with
            // intercept, so the instant move to the user's position below starts no extra load.
            cameraChangeBlock(true);
            map.setOnCameraChangeListener(new CustomOnCameraChangeListener());
            moveToMyLocation(false);
            initViews();
        } else {
            // If map initialisation failed - leave the screen and show warning
            getActivity().onBackPressed();
            ViewUtils.prepareToast(getActivity(), R.string.toast_map_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the filter icon each time the screen comes back to the front.
        checkFiltersButton();
    }

    private void checkFiltersButton() {
        // The plain icon shows only when no filter of any kind is set: no list items, no extra
        // filter, no dialog filters and no active boolean filters. Any one of them switches to the
        // active icon.
        if (filterItems.size() == 0 && extraFilter == null && !Utils.isDialogFiltersSelected(selectedDialogFilters)
                && !Utils.booleanFiltersActive(booleanFilters)) {
            ((ImageView) getActivity().findViewById(R.id.buttonMapFilter)).setImageResource(R.drawable.icon_map_filter);
        } else {
            ((ImageView) getActivity().findViewById(R.id.buttonMapFilter)).setImageResource(R.drawable.icon_map_filter_active);
        }
    }

    private void getExtras() {
        // The launching intent's extras serve as the first filter data, so filters it carries
        // apply to the first load.
        filtersData = getActivity().getIntent().getExtras();
        section = getActivity().getIntent().getStringExtra(Constants.EXTRA_MAP_SECTION);
        searchEditText = (EditText) getActivity().findViewById(R.id.searchEditText);
        extraFilter = (SpecificItem) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_SELECTED_FILTER);
        query = getActivity().getIntent().getStringExtra(Constants.EXTRA_WHAT);
        net = (Net) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_NET);
        category = (SearchResult.Category) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_SEARCH_CATEGORY);
        searchEditText.setText(query);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Markers are removed through the inherited clearMap; System.gc only asks the VM to
        // collect.
        clearMap();
        System.gc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Results are routed by the EXTRA_CATEGORY_ID the called screen sends back, not by
            // requestCode.
            switch (data.getIntExtra(Constants.EXTRA_CATEGORY_ID, 0)) {
                case ID_FILTER:
                    if (resultCode == Activity.RESULT_OK) {
                        // A filter result drops the preselected filter and replaces filtersData,
                        // so the next load builds filters only from what the filter screen
                        // returned.
                        extraFilter = null;
                        isNeedZoomToSpan = true;
                        filtersData = data.getExtras();
                        // The map is cleared so markers that fail the new filters disappear;
                        // resetScreen(false) leaves the camera where it is.
                        clearMap();
                        resetScreen(false);
                        // Intercept makes the reload run even inside a camera block window.
                        startMarkersTask(true);
                    } else {
                        ViewUtils.prepareToast(getActivity(), R.string.toast_canceled, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } else {
            // Null data counts as a cancel, whatever the result code.
            ViewUtils.prepareToast(getActivity(), R.string.toast_canceled, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes a search screen result. Its extras become the loader args in data, so every later load
     * receives them until the next search.
     */
    public void processSearch(Intent data) {
        this.data = data.getExtras();
        // Search mode is closed and all earlier search state is reset before the new result is
        // read.
        disableSearchMode();
        clearMap();
        cleanupSearch();
        // EXTRA_DATA carries either typed text or a category; when no string is found there, it is
        // read as a SearchResult.Category.
        if (data.getStringExtra(Constants.EXTRA_DATA) == null) {
            category = (SearchResult.Category) data.getSerializableExtra(Constants.EXTRA_DATA);
        }
        String title;
        // Three cases: a picked category sets extraFilter; a picked object sets selectedId and
        // arms the animation to it; typed text becomes the query and drops filtersData.
        if (!data.getBooleanExtra(Constants.EXTRA_IS_ENTER_QUERY, false)) {
            if (data.getBooleanExtra(Constants.EXTRA_MAP_IS_CATEGORY, false)) {
                extraFilter = (SpecificItem) data.getSerializableExtra(Constants.EXTRA_MAP_FILTER);
                clearMap();
            } else {
                selectedId = data.getStringExtra(Constants.EXTRA_MAP_ID);
                if (!TextUtils.isEmpty(selectedId)) {
                    category = null;
                }
                isNeedAnimateToSelectedObject = true;
            }
            title = data.getStringExtra(Constants.EXTRA_NAME);
            // The picked name also becomes the query sent to the loader.
            query = title;
        } else {
            filtersData = null;
            query = data.getStringExtra(Constants.EXTRA_DATA);
            title = query;
        }
        ((EditText) getActivity().findViewById(R.id.searchEditText)).setText(query);
        getActivity().findViewById(R.id.clearSearchButton).setVisibility(View.GONE);
        // A non-empty title frames the results; an empty one animates back to the user's position
        // before the reload.
        if (!TextUtils.isEmpty(title)) {
            isNeedZoomToSpan = true;
        } else {
            resetScreen(true);
        }
        startMarkersTask(true);
    }

    /**
     * Resets everything that narrows a load except filtersData and data, which callers set
     * themselves.
     */
    private void cleanupSearch() {
        isNeedAnimateToSelectedObject = false;
        section = null;
        category = null;
        selectedId = null;
        extraFilter = null;
        query = null;
        net = null;
    }

    /**
     * Makes the next load use the visible region again and empties the search field when no query
     * remains.
     */
    private void resetScreen(boolean isNeedMoveToMyLocation) {
        isNeedIgnoreRegion = false;
        if (TextUtils.isEmpty(query)) {
            searchEditText.setText(null);
        }
        if (isNeedMoveToMyLocation) {
            moveToMyLocation(true);
        }
    }

    public void setFilters(SectionObject sectionObject) { filters = new Filters(sectionObject); }

    public Filters getFilters() {
        return filters;
    }

    private void initViews() {
        getActivity().findViewById(R.id.buttonMyLocation).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveToMyLocation(true);
            }
        });

        // Configuring search layout position and size
        mapSearchLayout = (LinearLayout) getActivity().findViewById(R.id.mapSearchLayout);
        // Kept so the animators in increaseSearchLayout and decreaseSearchLayout can change
        // margins and height in place.
        mapSearchLayoutParams = (RelativeLayout.LayoutParams) mapSearchLayout.getLayoutParams();

        // Configuring toggle button listener
        getActivity().findViewById(R.id.navigationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableSearchMode();
            }
        });

        // Configuring search button listeners
        getActivity().findViewById(R.id.buttonMapSearch).setOnLongClickListener(new ActionInformationLongClickListener(R.string.action_search));
        getActivity().findViewById(R.id.buttonMapSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableSearchMode();
            }
        });

        // Configuring filters button listeners
        getActivity().findViewById(R.id.buttonMapFilter).setOnLongClickListener(new ActionInformationLongClickListener(R.string.action_filter));
        getActivity().findViewById(R.id.buttonMapFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // filters stays null until setFilters runs, and until then the button does
                // nothing.
                if (filters != null) {
                    Intent intent = new Intent(view.getContext(), FilterActivity.class);
                    // Current selections go along so the filter screen opens with them; ID_FILTER
                    // comes back in the result and routes it in onActivityResult.
                    intent.putExtra(Constants.EXTRA_SELECTED_DIALOG_FILTERS, selectedDialogFilters);
                    intent.putExtra(Constants.EXTRA_SELECTED_FILTERS, filterItems);
                    intent.putExtra(Constants.EXTRA_SELECTED_BOOLEANS_FILTERS, booleanFilters);
                    intent.putExtra(Constants.EXTRA_DATA, filters);
                    intent.putExtra(Constants.EXTRA_CATEGORY_ID, ID_FILTER);
                    Utils.startActivityForResult((Activity) view.getContext(), intent, getString(R.string.title_filter));
                }
            }
        });

        // Setting custom marker info layout
        MapInfoAdapter mapInfoWindowAdapter = new MapInfoAdapter(this, getActivity());
        map.setInfoWindowAdapter(mapInfoWindowAdapter);
        // The click listener is given the same adapter instance that renders the info windows.
        map.setOnInfoWindowClickListener(new MapInfoWindowClickListener(mapInfoWindowAdapter, getActivity()));

        // Configuring Search Edit Text listeners
        searchEditText.setOnTouchListener(new SearchOnTouchListener());
    }

    /**
     * Centres on the user's position at MY_LOCATION_ZOOM, animated for button taps and searches
     * and instant at startup.
     */
    private void moveToMyLocation(boolean isAnimated) {
        Location location = LocationUtils.getUserLocation(getActivity());
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        // Move camera
        if (map != null) {
            CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), MY_LOCATION_ZOOM);
            if (!isAnimated) {
                map.moveCamera(camera);
            } else {
                map.animateCamera(camera);
            }
        }
    }

    @Override
    public Loader<Void> onCreateLoader(int loaderId, Bundle args) {
        enableLoadingBar();
        SectionListLoader loader = null;
        switch (loaderId) {
            case Constants.SECTION_LOADER:
                // The loader starts with the region visible now and the section from the launching
                // intent; later steps may remove the region.
                loader = new SectionListLoader((MapActivity) getActivity(), map.getProjection().getVisibleRegion(), section);
                // Emptied because addFilters refills it; without this, filters would pile up
                // across loads.
                filterItems.clear();
                // An empty id counts as none.
                if (TextUtils.isEmpty(selectedId)) {
                    selectedId = null;
                }
                // A selected object is loaded by id only while the camera is brought to it; after
                // that, and after a pin tap, the visible region is loaded again.
                if (selectedId == null || !isNeedAnimateToSelectedObject) {
                    Serializable serializable;
                    if (args != null) {
                        serializable = args.getSerializable(Constants.EXTRA_DATA);
                    } else {
                        serializable = null;
                    }
                    if (args != null && serializable != null && serializable instanceof SearchResult.Category) {
                        loader.setSearchedCategory((SearchResult.Category) serializable);
                    }
                    // Example: a query with no results nearby sets isNeedIgnoreRegion in
                    // onLoadFinished; the next loader then gets the query and no visible region,
                    // and the flag is used up.
                    if (query != null || isNeedIgnoreRegion) {
                        if (!TextUtils.isEmpty(query)) {
                            loader.setWhat(query);
                        } else {
                            // An empty query becomes null, so later checks see no query.
                            query = null;
                        }
                        if (isNeedIgnoreRegion) {
                            loader.setVisibleRegion(null);
                        }
                        isNeedIgnoreRegion = false;
                    }
                    loader.setSearchedCategory(category);
                    addFilters(loader);
                } else {
                    // A load by id needs no region.
                    loader.setVisibleRegion(null);
                    loader.setObjectId(selectedId);
                }
                // Runs after addFilters, so the icon matches the rebuilt filter state.
                checkFiltersButton();
                break;
        }
        // Any other id returns null.
        return loader;
    }

    /**
     * Puts every filter into the loader and records the dialog and boolean filter state that
     * checkFiltersButton and the filter screen read.
     */
    private void addFilters(SectionListLoader loader) {
        if (filtersData != null && filtersData.getSerializable(Constants.EXTRA_SELECTED_FILTERS) != null) {
            // Copies the stored list into filterItems, which onCreateLoader has just emptied.
            filterItems.addAll((ArrayList<SpecificItem>) filtersData.getSerializable(Constants.EXTRA_SELECTED_FILTERS));
        }
        if (extraFilter != null) {
            filterItems.add(extraFilter);
        }
        // A given net is passed to the loader; otherwise the loader is told to fold networks.
        if (net != null) {
            loader.setNet(net);
        } else {
            loader.setNeedFoldNetworks();
        }
        // Adding Filters from Filter screen
        if (filterItems.size() != 0) {
            // Each item becomes one category and name pair on the loader.
            for (SpecificItem item : filterItems) {
                loader.addFilter(item.getCategory(), item.getName());
            }
        }
        // Adding Filter dialog
        if (filtersData != null && filtersData.getSerializable(Constants.EXTRA_SELECTED_DIALOG_FILTERS) != null) {
            if (filtersData != null) {
                booleanFilters = (SelectedFilterBooleans) filtersData.getSerializable(Constants.EXTRA_SELECTED_BOOLEANS_FILTERS);
            } else {
                booleanFilters = null;
            }
            selectedDialogFilters = (SelectedDialogFilters) filtersData.getSerializable(Constants.EXTRA_SELECTED_DIALOG_FILTERS);
            if (booleanFilters != null) {
                // booleanFilters can be absent even when dialog filters exist, so the only-new
                // flag is set only when it is present.
                loader.setSelectOnlyNew(booleanFilters.isSelectedOnlyNew());
            }
            loader.setPriceFilter(selectedDialogFilters.getPriceFilter());
            loader.setStarsFilter(selectedDialogFilters.getStarsFilter());
            loader.setWorkingTimeFilter(selectedDialogFilters.getWorkingTimeFilter());
        } else {
            selectedDialogFilters = null;
            booleanFilters = null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Void> objectLoader, Void result) {
        disableLoadingBar();
        switch (objectLoader.getId()) {
            case Constants.SECTION_LOADER:
                SectionListLoader loader = (SectionListLoader) objectLoader;
                SectionObject sectionObject = loader.getSectionObject();
                boolean isSameQuery = false;
                // isSameQuery is true only when both queries are non-null and equal. Example:
                // query "pizza" with an empty result: lastQuery was "", so the region is dropped
                // and a retry runs; if the retry also reports "pizza" and is empty, isSameQuery is
                // true and no further load starts.
                if (lastQuery != null && loader.getQuery() != null) {
                    isSameQuery = lastQuery.equals(loader.getQuery());
                }
                lastQuery = loader.getQuery();
                // A null SectionObject or a null list leaves the map as it is.
                if (sectionObject != null && sectionObject.getSectionItems() != null && sectionObject.getSectionItems().size() != 0) {
                    // Draw markers on map
                    showItemsOnMap(sectionObject);
                } else if (sectionObject != null && sectionObject.getSectionItems() != null && sectionObject.getSectionItems().size() == 0) {
                    if (!isSameQuery) {
                        isNeedIgnoreRegion = true;
                        // Only the very first result arms zoom to span for the retry; later
                        // retries keep the camera.
                        if (isFirstTime) {
                            isNeedZoomToSpan = true;
                        }
                        startMarkersTask(true);
                    }
                }
                break;
        }
    }

    private void showItemsOnMap(SectionObject sectionObject) {
        boundsBuilder = null;
        boundsBuilderCount = 0;
        // Zoom map to fit all objects
        if (isNeedZoomToSpan && !isNeedAnimateToSelectedObject && sectionObject.getSectionItems().size() != 0) {
            boundsBuilder = new LatLngBounds.Builder();
            Location location = LocationUtils.getUserLocation(getActivity());
            SectionItem item = sectionObject.getSectionItems().get(0);
            boundsBuilder.include(new LatLng(item.getLat(), item.getLon()));
            boundsBuilderCount++;
            if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                boundsBuilderCount++;
                boundsBuilder.include(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
        // setupItems adds markers through an AsyncTask whose progress callbacks run on the UI
        // thread after this method returns, so the fit below sees only the points collected above.
        setupItems(sectionObject);
        isNeedIgnoreRegion = false;
        // Clearing isNeedZoomToSpan lets camera moves, the fit animation included, reload the
        // region again unless another flag holds them off.
        isNeedZoomToSpan = false;
        // A fit needs at least two points, such as the first item plus the user's position; with
        // the location unknown the count stays at 1 and the camera is not moved here.
        if (boundsBuilder != null && boundsBuilderCount > 1) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), boundsPadding));
            isNeedAnimateToSelectedObject = false;
        }
        isFirstTime = false;
    }

    private void setupItems(final SectionObject sectionObject) {
        if (setupTask != null) {
            // Cancelling the older task stops its later publishProgress calls and replaces its
            // onPostExecute with onCancelled, so its markers stop arriving and its grouping never
            // runs.
            setupTask.cancel(true);
        }
        setupTask = new AsyncTask<Void, SectionItem, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Add markers that are not on the map yet
                for (SectionItem item : sectionObject.getSectionItems()) {
                    // Runs off the UI thread; each item whose id is not in markersList is posted
                    // to onProgressUpdate, which runs on the UI thread where map markers must be
                    // added.
                    if (!markersList.contains(item.getId())) {
                        publishProgress(item);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Both run on the UI thread after every published marker has been added, so the
                // groups are built from all of them.
                checkForNearMarkers();
                checkForCollisions();
            }

            @Override
            protected void onProgressUpdate(SectionItem... values) {
                super.onProgressUpdate(values);
                SectionItem item = values[0];
                MapMarker mapMarker = new MapMarker(item, false);
                addMarker(mapMarker);
                LatLng coordinate = getPosition(item);
                // An item already inside the visible area ends framing: zoom to span and any
                // pending selected-object animation are dropped and the builder is discarded.
                if (boundsBuilder != null && isPointOnScreen(coordinate)) {
                    isNeedZoomToSpan = false;
                    isNeedAnimateToSelectedObject = false;
                    boundsBuilder = null;
                } else if (boundsBuilder != null) {
                    // Items off screen widen the bounds being collected.
                    boundsBuilder.include(coordinate);
                    boundsBuilderCount++;
                }
                // When the selected object's marker arrives, it gets one animation that frames it
                // with the user's position; the flag is cleared first, so this happens once.
                if (isNeedAnimateToSelectedObject && selectedId != null && item.getId().equals(selectedId)) {
                    isNeedAnimateToSelectedObject = false;
                    LatLngBounds.Builder builder = LatLngBounds.builder();
                    Location location = LocationUtils.getUserLocation(getActivity());
                    if (location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                        builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                    builder.include(new LatLng(item.getLat(), item.getLon()));
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), boundsPadding));
                    // Blocks the camera listener for CAMERA_DELAY so the animation's camera
                    // changes do not start a region load; no reload follows the block.
                    cameraChangeBlock(false);
                }
            }
        };
        setupTask.execute();
    }

    @Override
    public void onLoaderReset(Loader<Void> objectLoader) {

    }

    /**
     * During a load the progress bar takes the search button's place; these changes are skipped in
     * search mode, whose panel sets the same views itself.
     */
    private void enableLoadingBar() {
        if (!isSearchModeEnabled) {
            getActivity().findViewById(R.id.navigationButton).setVisibility(View.GONE);
            getActivity().findViewById(R.id.buttonMapSearch).setVisibility(View.INVISIBLE);
            getActivity().findViewById(R.id.mapProgressBar).setVisibility(View.VISIBLE);
        }
    }

    private void disableLoadingBar() {
        if (!isSearchModeEnabled) {
            getActivity().findViewById(R.id.navigationButton).setVisibility(View.GONE);
            getActivity().findViewById(R.id.buttonMapSearch).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.mapProgressBar).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inclusive box test against the nearLeft and farRight corners. Example: corners (55.70,
     * 37.50) and (55.80, 37.70) contain (55.75, 37.60) but not (55.75, 37.80).
     */
    private boolean isPointOnScreen(LatLng coordinate) {
        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();
        return visibleRegion.nearLeft.longitude <= coordinate.longitude && coordinate.longitude <= visibleRegion.farRight.longitude
                && visibleRegion.nearLeft.latitude <= coordinate.latitude && coordinate.latitude <= visibleRegion.farRight.latitude;
    }

    /**
     * Each call posts its own runnable and none is removed, so the first one to fire clears the
     * flag even if a later call set it again.
     */
    private void cameraChangeBlock(final boolean isNeedRefresh) {
        isBlockCameraListener = true;
        HandlerSingleton.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                isBlockCameraListener = false;
                if (isNeedRefresh) {
                    startMarkersTask(true);
                }
            }
        }, CAMERA_DELAY);
    }

    private LatLng getPosition(SectionItem info) {
        return new LatLng(info.getLat(), info.getLon());
    }

    /**
     * Returns true when it used the back press to close search mode; false leaves the press to the
     * activity.
     */
    public boolean onBackPressed() {
        if (isSearchModeEnabled) {
            disableSearchMode();
            return true;
        }
        return false;
    }

    private class CustomOnCameraChangeListener implements GoogleMap.OnCameraChangeListener {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // Camera moves start region reloads only when no framing, no selected-object animation
            // and no block window is pending.
            if (!isNeedAnimateToSelectedObject && !isNeedZoomToSpan && !isBlockCameraListener) {
                startMarkersTask(false);
            }
        }
    }

    private void startMarkersTask(boolean isIntercept) {
        // Needs an attached activity; without isIntercept it also needs the camera listener
        // unblocked. && binds tighter than ||, so the test reads (activity and not blocked) or
        // (activity and intercept).
        if (getActivity() != null && !isBlockCameraListener || getActivity() != null && isIntercept) {
            // Destroying and then restarting makes onCreateLoader build a fresh loader from the
            // current fields; forceLoad starts it at once.
            getActivity().getSupportLoaderManager().destroyLoader(Constants.SECTION_LOADER);
            getActivity().getSupportLoaderManager().restartLoader(Constants.SECTION_LOADER, data, this).forceLoad();
        }
    }

    /**
     * Does nothing unless search mode is on, so callers need not check first.
     */
    private void disableSearchMode() {
        if (isSearchModeEnabled) {
            hideKeyboard();
            isSearchModeEnabled = false;
            // The flag is cleared first because disableLoadingBar is skipped in search mode; only
            // now does it bring the search button back.
            disableLoadingBar();
            Activity context = getActivity();
            context.findViewById(R.id.clearSearchButton).setVisibility(View.GONE);
            decreaseSearchLayout();
            context.findViewById(R.id.shadowView).setVisibility(View.GONE);
            context.findViewById(R.id.shadowView).startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
            context.findViewById(R.id.searchMapLayout).setVisibility(View.GONE);
            context.findViewById(R.id.searchMapLayout).startAnimation(AnimationUtils.loadAnimation(context, R.anim.to_bottom));
            context.findViewById(R.id.buttonMyLocation).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_in));
            context.findViewById(R.id.buttonMyLocation).setVisibility(View.VISIBLE);
            context.findViewById(R.id.buttonMapFilter).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_in));
            context.findViewById(R.id.buttonMapFilter).setVisibility(View.VISIBLE);
        }
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getActivity().findViewById(R.id.searchEditText).getWindowToken(), 0);
        // Moving focus to focusLayout takes it off the search field.
        getActivity().findViewById(R.id.focusLayout).requestFocus();
    }

    private void enableSearchMode() {
        if (!isSearchModeEnabled) {
            isSearchModeEnabled = true;
            Activity context = getActivity();
            // Paired with decreaseSearchLayout through isSearchModeEnabled, so the bar grows and
            // shrinks once per cycle.
            increaseSearchLayout();
            context.findViewById(R.id.shadowView).setVisibility(View.VISIBLE);
            context.findViewById(R.id.shadowView).startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
            context.findViewById(R.id.searchMapLayout).setVisibility(View.VISIBLE);
            context.findViewById(R.id.searchMapLayout).startAnimation(AnimationUtils.loadAnimation(context, R.anim.from_bottom));
            context.findViewById(R.id.buttonMyLocation).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_out));
            context.findViewById(R.id.buttonMyLocation).setVisibility(View.GONE);
            context.findViewById(R.id.buttonMapFilter).startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_out));
            context.findViewById(R.id.buttonMapFilter).setVisibility(View.GONE);
            context.findViewById(R.id.buttonMapSearch).setVisibility(View.GONE);
            context.findViewById(R.id.mapProgressBar).setVisibility(View.INVISIBLE);
            context.findViewById(R.id.navigationButton).setVisibility(View.VISIBLE);
        }
    }

    private void decreaseSearchLayout() {
        // Animates the margin from its current value to margin_8 and the height down by margin_11.
        // Both heights come from the current height, so each increase must be matched by exactly
        // one decrease to return to the start.
        PropertyValuesHolder marginHolder =
                PropertyValuesHolder.ofInt(Constants.ATTRIBUTE_MARGIN, mapSearchLayoutParams.leftMargin, getResources().getDimensionPixelSize(R.dimen.margin_8));
        PropertyValuesHolder heightHolder =
                PropertyValuesHolder.ofInt(Constants.ATTRIBUTE_HEIGHT, mapSearchLayout.getHeight(), mapSearchLayout.getHeight() - getResources().getDimensionPixelSize(R.dimen.margin_11));
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(marginHolder, heightHolder);
        valueAnimator.addUpdateListener(new CustomValueAnimator());
        valueAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        valueAnimator.start();
    }

    private void increaseSearchLayout() {
        // A negative margin moves the bar's edges outward past their normal place.
        PropertyValuesHolder marginHolder =
                PropertyValuesHolder.ofInt(Constants.ATTRIBUTE_MARGIN, mapSearchLayoutParams.leftMargin, -getResources().getDimensionPixelSize(R.dimen.margin_3));
        PropertyValuesHolder heightHolder =
                PropertyValuesHolder.ofInt(Constants.ATTRIBUTE_HEIGHT, mapSearchLayout.getHeight(), mapSearchLayout.getHeight() + getResources().getDimensionPixelSize(R.dimen.margin_11));
        // The clear button appears only when the field already holds text.
        if (!TextUtils.isEmpty(((EditText) getActivity().findViewById(R.id.searchEditText)).getText())) {
            getActivity().findViewById(R.id.clearSearchButton).setVisibility(View.VISIBLE);
        }
        ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(marginHolder, heightHolder);
        valueAnimator.addUpdateListener(new CustomValueAnimator());
        valueAnimator.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        valueAnimator.start();
    }

    /**
     * On each frame, one margin value goes to all four sides and the top also gets topPadding.
     * Example: margin -4 and topPadding 48 give a topMargin of 44 and -4 on the left, right and
     * bottom.
     */
    private class CustomValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int margin = (Integer) valueAnimator.getAnimatedValue(Constants.ATTRIBUTE_MARGIN);
            mapSearchLayoutParams.topMargin = topPadding + margin;
            mapSearchLayoutParams.leftMargin = margin;
            mapSearchLayoutParams.rightMargin = margin;
            mapSearchLayoutParams.bottomMargin = margin;
            mapSearchLayoutParams.height = (Integer) valueAnimator.getAnimatedValue(Constants.ATTRIBUTE_HEIGHT);
            // requestLayout makes the changed params take effect.
            mapSearchLayout.requestLayout();
        }
    }

    /**
     * Enters search mode on ACTION_UP and returns false, so the field still gets the touch for
     * focus and cursor.
     */
    private class SearchOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    enableSearchMode();
                    break;
            }
            return false;
        }
    }
}
