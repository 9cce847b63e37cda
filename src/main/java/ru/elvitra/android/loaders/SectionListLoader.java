/*
 * Fetches one page of section objects for the selected agglomeration as a GET query and parses the
 * JSON reply into a SectionObject, all inside inBackground. Callers configure the loader through
 * its setters before it runs. inBackground then builds the query in a fixed order: base path,
 * selected object, extra parameters and filters, then the parameters for the chosen sort. After
 * parsing, a reply that is not empty passes its filter data to whichever activity started the
 * load. On the map, that can mean a second request made only to get filters.
 */
package ru.elvitra.android.loaders;

import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.VisibleRegion;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.MapActivity;
import ru.elvitra.android.activities.SectionActivity;
import ru.elvitra.android.adapters.SectionAdapter;
import ru.elvitra.android.builders.GetBuilder;
import ru.elvitra.android.database.CitiesDAO;
import ru.elvitra.android.models.Agglomeration;
import ru.elvitra.android.models.PriceFilter;
import ru.elvitra.android.models.StarsFilter;
import ru.elvitra.android.models.WorkingTimeFilter;
import ru.elvitra.android.models.answers.Net;
import ru.elvitra.android.models.answers.SearchResult;
import ru.elvitra.android.models.answers.SectionItem;
import ru.elvitra.android.models.answers.SectionObject;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.HttpUtils;
import ru.elvitra.android.utils.LocationUtils;
import ru.elvitra.android.utils.SharedUtils;
import ru.elvitra.android.utils.Utils;

/**
 * The map constructor fixes the map page size, rating sort and isMapTask, with offset left at 0.
 * The list constructor takes an offset, a sorting type and the adapter, and uses the list page
 * size.
 */
public class SectionListLoader extends OriginLoader {
    private String query;
    private SectionObject sectionObject;
    /**
     * Set only by the list constructor; it stays null for map loads.
     */
    public SectionAdapter sectionAdapter;
    private VisibleRegion visibleRegion;
    private String section;

    private List<String> categoriesFilter = new ArrayList<String>();
    private List<String> amenitiesFilter = new ArrayList<String>();
    private List<String> kitchensFilter = new ArrayList<String>();
    private List<String> neighborhoodsFilter = new ArrayList<String>();
    private List<String> metrosFilter = new ArrayList<String>();
    private WorkingTimeFilter workingTimeFilter;
    private PriceFilter priceFilter;
    private StarsFilter starsFilter;

    private String objectId;
    private int offset;
    private boolean isNeedFoldNetworks;
    /**
     * True only through the map constructor; it changes which parameters a selected objectId lets
     * through.
     */
    private boolean isMapTask;

    private Net net;
    private String what;
    private String categoryName;
    private SectionActivity sectionActivity;
    private MapActivity mapActivity;

    private SearchResult.Category searchedCategory;
    private int pageSize;

    private boolean isNativeCity;
    private boolean selectedOnlyNew;

    /**
     * Only the three sort constants below add sort parameters; any other value builds a query with
     * no sort at all.
     */
    public int sortingBy;

    public static final int DISTANCE_SORT = 1;
    public static final int RATING_SORT = 2;
    public static final int BEST_SORT = 4;

    public SectionListLoader(MapActivity mapActivity, VisibleRegion visibleRegion, String section) {
        super(mapActivity);
        this.mapActivity = mapActivity;
        this.visibleRegion = visibleRegion;
        this.section = section;
        sortingBy = RATING_SORT;
        pageSize = Constants.MAP_PAGE_SIZE;
        isMapTask = true;
    }

    public SectionListLoader(SectionActivity activity, int offset,
            String section, int sortingType, SectionAdapter sectionAdapter) {
        super(activity);
        sectionActivity = activity;
        this.offset = offset;
        this.section = section;
        sortingBy = sortingType;
        this.sectionAdapter = sectionAdapter;
        pageSize = Constants.PAGE_SIZE;
    }

    @Override
    public void inBackground() throws Exception {
        boolean isResponseEmpty = false;
        // The string resource formats the agglomeration id, page size and offset into the path, so
        // a map load always asks for the first page.
        GetBuilder builder = new GetBuilder(getContext().getString(R.string.get_object_section, SharedUtils.getSelectedAgglomeration(getContext()).getId(), pageSize, offset));

        Location userLocation = LocationUtils.getUserLocation(getContext());
        if (!TextUtils.isEmpty(objectId)) {
            builder.add(HttpUtils.PARAMETER_SELECTED_POI, objectId);
        }

        // On the map with a selected object, search text, region, section and filters are all left
        // out. Sort parameters still follow.
        if (!isMapTask || TextUtils.isEmpty(objectId)) {
            addAdditionalParameters(builder);
            addFilters(builder);
        }

        // distanceSort reads isNeedFoldNetworks, which addAdditionalParameters may already have
        // used, so this step must come after it.
        switch (sortingBy) {
        case DISTANCE_SORT:
            distanceSort(userLocation, builder);
            break;
        case RATING_SORT:
            ratingSort(builder);
            break;
        case BEST_SORT:
            bestSort(builder, userLocation);
            break;
        }

        query = builder.build();

        HttpGet httpGet = new HttpGet(HttpUtils.getUrl(getContext(), query));
        HttpClient httpClient = new DefaultHttpClient();
        httpResponse = httpClient.execute(httpGet);
        sectionObject = HttpUtils.getGson().fromJson(
                new InputStreamReader(httpResponse.getEntity().getContent()),
                SectionObject.class);
        addTargetItemToMapTask();
        // countOnPage arrives as a string. Only a parseable integer equal to 0 marks the reply
        // empty; a missing or non-numeric count counts as non-empty.
        if (sectionObject != null && sectionObject.getCountOnPage() != null
                && Utils.isInteger(sectionObject.getCountOnPage())) {
            isResponseEmpty = Integer.parseInt(sectionObject.getCountOnPage()) == 0;
        }
        if (!isResponseEmpty && sectionActivity != null) {
            sectionActivity.setFilters(sectionObject);
        }
        // Filters for the map are fetched once, while the fragment has none. Later loads skip the
        // extra request.
        if (!isResponseEmpty && mapActivity != null && mapActivity.mapFragment.getFilters() == null) {
            mapActivity.mapFragment.setFilters(getAllFilters());
        }
    }

    /**
     * Narrows a map reply to the selected object; if its id is not among the items, the first item
     * stands in for it.
     */
    private void addTargetItemToMapTask() {
        if (isMapTask && !TextUtils.isEmpty(objectId)) {
            SectionItem sectionItem = null;
            for (SectionItem item : sectionObject.getSectionItems()) {
                if (item.getId().equals(objectId)) {
                    sectionItem = item;
                    break;
                }
            }
            if (sectionItem == null) {
                sectionItem = sectionObject.getSectionItems().get(0);
            }
            sectionObject.getSectionItems().clear();
            sectionObject.getSectionItems().add(sectionItem);
        }
    }

    /**
     * Requests a page of size 1 at offset 0 with only the section set, so its filter data ignores
     * the current filters and visible region.
     */
    private SectionObject getAllFilters() throws IOException {
        GetBuilder builder = new GetBuilder(getContext().getString(R.string.get_object_section, SharedUtils.getSelectedAgglomeration(getContext()).getId(), 1, 0));
        if (section != null && section.length() > 0) {
            builder.add(HttpUtils.PARAMETER_SECTION, section);
        }
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(HttpUtils.getUrl(getContext(), builder.build()));
        HttpResponse response = httpClient.execute(httpGet);
        return HttpUtils.getGson().fromJson(
                new InputStreamReader(response.getEntity().getContent()),
                SectionObject.class);
    }

    /**
     * The branches take precedence in order: a category name wins and becomes a category filter,
     * not a parameter. Free text is used only when no searched category is set. Otherwise each
     * entry of the searched category's query map is URL-encoded and added. categoriesFilter is
     * changed here, so this must run before addFilters reads it.
     */
    private void addAdditionalParameters(GetBuilder builder)
            throws UnsupportedEncodingException {
        if (categoryName != null && categoryName.length() > 0) {
            categoriesFilter.add(categoryName);
        } else if (searchedCategory == null && what != null
                && what.length() > 0) {
            builder.add(HttpUtils.PARAMETER_WHAT, URLEncoder.encode(what, "UTF-8"));
        } else if (searchedCategory != null && searchedCategory.getQuery() != null) {
            for (String key : searchedCategory.getQuery().keySet()) {
                builder.add(key, URLEncoder.encode(searchedCategory.getQuery().get(key), "UTF-8"));
            }
        }
        if (section != null && section.length() > 0) {
            builder.add(HttpUtils.PARAMETER_SECTION, section);
        }
        // The far-left corner is sent as top-left and the near-right corner as bottom-right, which
        // gives the bounding box of the visible map.
        if (visibleRegion != null) {
            builder.add(HttpUtils.PARAMETER_TOP_LEFT_LAT, visibleRegion.farLeft.latitude);
            builder.add(HttpUtils.PARAMETER_TOP_LEFT_LON, visibleRegion.farLeft.longitude);
            builder.add(HttpUtils.PARAMETER_BOTTOM_RIGHT_LAT, visibleRegion.nearRight.latitude);
            builder.add(HttpUtils.PARAMETER_BOTTOM_RIGHT_LON, visibleRegion.nearRight.longitude);
        }
        if (isNeedFoldNetworks) {
            builder.add(HttpUtils.PARAMETER_FOLD_NETWORKS, HttpUtils.VALUE_FOLD_NETWORKS);
        }
        if (net != null) {
            builder.add(HttpUtils.PARAMETER_NET, net.getId());
        }
    }

    private void addFilters(GetBuilder builder) {
        if (selectedOnlyNew) {
            builder.add(HttpUtils.PARAMETER_ONLY_NEW, HttpUtils.TRUE);
        }
        // Each list is added whole under one parameter, and empty lists are skipped so no blank
        // parameters go out.
        if (amenitiesFilter.size() != 0) {
            builder.add(HttpUtils.PARAMETER_AMENITY, amenitiesFilter);
        }
        if (kitchensFilter.size() != 0) {
            builder.add(HttpUtils.PARAMETER_CUISINE, kitchensFilter);
        }
        if (categoriesFilter.size() != 0) {
            builder.add(HttpUtils.PARAMETER_CATEGORY_NAME, categoriesFilter);
        }
        if (neighborhoodsFilter.size() != 0) {
            builder.add(HttpUtils.PARAMETER_DISTRICT_NAME, neighborhoodsFilter);
        }
        if (metrosFilter.size() != 0) {
            builder.add(HttpUtils.PARAMETER_METRO_NAME, metrosFilter);
        }
        if (priceFilter != null) {
            builder.add(HttpUtils.PARAMETER_MINIMUM_PRICE, priceFilter.getMinimumPrice());
            // When the minimum and maximum are equal, the maximum is sent as Long.MAX_VALUE
            // instead. For example, 500 and 500 becomes the range 500 to Long.MAX_VALUE, with no
            // upper bound.
            if (priceFilter.getMinimumPrice() != priceFilter.getMaximumPrice())
                builder.add(HttpUtils.PARAMETER_MAXIMUM_PRICE, priceFilter.getMaximumPrice());
            else
                builder.add(HttpUtils.PARAMETER_MAXIMUM_PRICE, Long.MAX_VALUE);
        }
        if (workingTimeFilter != null) {
            builder.add(HttpUtils.PARAMETER_SCHEDULE, workingTimeFilter.getSelectedTimeFilters());
        }
        if (starsFilter != null) {
            builder.add(HttpUtils.PARAMETER_HOTEL_STARS, starsFilter.getSelectedStars());
        }
    }

    /**
     * Centres results on the agglomeration's stored coordinates unless isNativeCity is set; in
     * that case it uses the user's location.
     */
    private void bestSort(GetBuilder builder, Location userLocation) {
        Location location;
        if (!isNativeCity) {
            location = new Location("");
            Agglomeration agglomeration = new CitiesDAO(getContext()).readWhere(
                    Agglomeration.COLUMN_ID, SharedUtils.getSelectedAgglomeration(getContext()).getId());
            location.setLatitude(agglomeration.getLatitude());
            location.setLongitude(agglomeration.getLongitude());
        } else {
            location = new Location("");
            location.setLatitude(userLocation.getLatitude());
            location.setLongitude(userLocation.getLongitude());
        }
        // Coordinates go out only if both are non-zero. A point with latitude 0 sends no location,
        // yet the word-score sort is still added.
        if (location.getLatitude() != 0 && location.getLongitude() != 0) {
            builder.add(HttpUtils.PARAMETER_LATITUDE, location.getLatitude())
                    .add(HttpUtils.PARAMETER_LONGITUDE, location.getLongitude());
        }
        builder.add(HttpUtils.PARAMETER_SORT, HttpUtils.VALUE_WORD_SCORE);
    }

    /**
     * Relevance, descending; no location is used.
     */
    private void ratingSort(GetBuilder builder) {
        builder.add(HttpUtils.PARAMETER_SORT, HttpUtils.VALUE_RELEVANCE)
                .add(HttpUtils.PARAMETER_SORT_DIRECTION, HttpUtils.DESC);
    }

    /**
     * The fold-networks check keeps the parameter from being added twice when
     * addAdditionalParameters has already added it.
     */
    private void distanceSort(Location userLocation, GetBuilder builder) {
        if (!isNeedFoldNetworks) {
            builder.add(HttpUtils.PARAMETER_FOLD_NETWORKS, HttpUtils.VALUE_FOLD_NETWORKS);
        }
        // A zero latitude or longitude is treated as no location, and the sort by geo distance
        // ascending is sent without coordinates.
        if (userLocation.getLatitude() != 0 && userLocation.getLongitude() != 0) {
            builder.add(HttpUtils.PARAMETER_LATITUDE, userLocation.getLatitude())
                    .add(HttpUtils.PARAMETER_LONGITUDE, userLocation.getLongitude());
        }
        builder.add(HttpUtils.PARAMETER_SORT, HttpUtils.VALUE_GEO_DISTANCE)
                .add(HttpUtils.PARAMETER_SORT_DIRECTION, HttpUtils.ASC);
    }

    /**
     * Null until inBackground runs; it holds the relative query that is passed to
     * HttpUtils.getUrl.
     */
    public String getQuery() {
        return query;
    }

    public SectionObject getSectionObject() {
        return sectionObject;
    }

    public void setWhat(String what) {
        this.what = what;
    }

    public void setVisibleRegion(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Unknown filter ids are ignored, and repeated values are kept as duplicates in the list.
     */
    public void addFilter(int filterId, String value) {
        switch (filterId) {
        case Constants.PARAMETER_TYPE_CATEGORY:
            categoriesFilter.add(value);
            break;
        case Constants.PARAMETER_TYPE_KITCHEN:
            kitchensFilter.add(value);
            break;
        case Constants.PARAMETER_TYPE_AMENITY:
            amenitiesFilter.add(value);
            break;
        case Constants.PARAMETER_TYPE_NEIGHBORHOOD:
            neighborhoodsFilter.add(value);
            break;
        case Constants.PARAMETER_TYPE_METRO:
            metrosFilter.add(value);
            break;
        }
    }

    public void setWorkingTimeFilter(WorkingTimeFilter workingTimeFilter) {
        this.workingTimeFilter = workingTimeFilter;
    }

    public void setPriceFilter(PriceFilter priceFilter) {
        this.priceFilter = priceFilter;
    }

    public void setStarsFilter(StarsFilter starsFilter) {
        this.starsFilter = starsFilter;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setNet(Net net) {
        this.net = net;
    }

    /**
     * There is no way to turn this off again; once set, it affects both the extra parameters and
     * the distance sort.
     */
    public void setNeedFoldNetworks() {
        isNeedFoldNetworks = true;
    }

    public void setSearchedCategory(SearchResult.Category category) {
        searchedCategory = category;
    }

    public void setNativeCity(boolean isNativeCity) {
        this.isNativeCity = isNativeCity;
    }

    public void setSelectOnlyNew(boolean selectOnlyNew) {
        this.selectedOnlyNew = selectOnlyNew;
    }

}
