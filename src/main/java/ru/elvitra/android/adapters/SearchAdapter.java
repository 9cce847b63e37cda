/*
 * Binds search results to list rows and routes taps on them. The caller marks section starts with
 * setCategory, which fills categoryMap and placesStartPosition, and fills the public lastPositions
 * list; getView reads these to choose headers and row backgrounds. Each bound row gets a
 * CustomOnClickListener that compares its position with placesStartPosition to tell category rows
 * from place rows. Without a map pair, a category row calls SearchFragment.search and a place row
 * opens ObjectDetailActivity; after setSearchMapFragment, both kinds build an Intent for
 * MapFragment.processSearch. clear resets all of this state, so setCategory has to be called again
 * for each new result set.
 */
package ru.elvitra.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.ObjectDetailActivity;
import ru.elvitra.android.database.CategoriesDAO;
import ru.elvitra.android.fragments.MapFragment;
import ru.elvitra.android.fragments.SearchFragment;
import ru.elvitra.android.fragments.SearchMapFragment;
import ru.elvitra.android.models.answers.SearchResult;
import ru.elvitra.android.models.answers.SpecificItem;
import ru.elvitra.android.models.database.Category;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.LocationUtils;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;

/**
 * Each element is a SearchResult.Category, and rows for categories and places come from the same
 * list.
 */
public class SearchAdapter extends ArrayAdapter<SearchResult.Category> {

    /**
     * Section markers stored in categoryMap; any position without a marker reads back as 0 and
     * takes the default branches.
     */
    public static final int TITLE_CATEGORY = 1;
    public static final int TITLE_PLACES = 2;

    private SearchFragment searchFragment;

    private CategoriesDAO categoriesDAO;

    /**
     * Maps row position to a section marker, for the rows that start a section only.
     */
    private SparseIntArray categoryMap = new SparseIntArray();
    private int placesStartPosition = Integer.MAX_VALUE;
    /**
     * Filled by the caller, not by this class; row p gets the rounded bottom background when p + 1
     * is listed here.
     */
    public List<Integer> lastPositions = new ArrayList<>();

    /**
     * Set together; a non-null searchMapFragment switches clicks to map mode, and mapFragment then
     * receives the search.
     */
    private SearchMapFragment searchMapFragment;
    private MapFragment mapFragment;

    public SearchAdapter(SearchFragment searchFragment) {
        super(searchFragment.getActivity(), R.layout.list_item_search);

        this.searchFragment = searchFragment;

        categoriesDAO = new CategoriesDAO(searchFragment.getActivity());
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, which is why the lint warning is suppressed.
            v = inflater.inflate(R.layout.list_item_search, null);
        }

        final SearchResult.Category category = getItem(position);

        final TextView categoryTitleView = (TextView) v.findViewById(R.id.categoryTitleTextView);
        TextView titleView = (TextView) v.findViewById(R.id.titleTextView);
        TextView addressTextView = (TextView) v.findViewById(R.id.addressTextView);
        TextView distanceTextView = (TextView) v.findViewById(R.id.distanceTextView);

        View contentView = v.findViewById(R.id.contentView);
        View bottomLineView = v.findViewById(R.id.bottomLineView);

        View categoryTitleTextView = v.findViewById(R.id.categoryTitleTextView);
        View titleLineView = v.findViewById(R.id.titleLineView);

        // Headers are hidden first because views are recycled; otherwise a header shown for an
        // earlier row would stay on this one.
        categoryTitleTextView.setVisibility(View.GONE);
        titleLineView.setVisibility(View.GONE);

        v.findViewById(R.id.searchTopLineView).setVisibility(View.GONE);

        // The top line shows only above the first row, and only when the list has more than one
        // row.
        if (position == 0 && getCount() > 1) {
            v.findViewById(R.id.searchTopLineView).setVisibility(View.VISIBLE);
        }

        configureText(category, titleView);

        // SparseIntArray.get returns 0 for unmarked positions, so those rows fall into the default
        // branch.
        int currentCategory = categoryMap.get(position);

        configureBottomLines(bottomLineView, currentCategory, position, contentView);

        switch (currentCategory) {
            case TITLE_PLACES:
                categoryTitleTextView.setVisibility(View.VISIBLE);
                titleLineView.setVisibility(View.VISIBLE);

                categoryTitleView.setText(getContext().getString(R.string.title_places));

                break;
            default:
                // Row 0 gets the fast-search header unless it is marked TITLE_PLACES; a
                // TITLE_CATEGORY marker on a later row adds no header.
                if (position == 0) {
                    categoryTitleTextView.setVisibility(View.VISIBLE);
                    titleLineView.setVisibility(View.VISIBLE);

                    categoryTitleView.setText(getContext().getString(R.string.title_fast_search));
                }

                break;
        }

        // Only rows with an address show distance and address; for example, category rows without
        // an address hide both labels.
        if (category.getAddress() != null) {
            distanceTextView.setVisibility(View.VISIBLE);
            addressTextView.setVisibility(View.VISIBLE);

            Location objectLocation = new Location(LocationManager.PASSIVE_PROVIDER);

            objectLocation.setLatitude(category.getLatitude());
            objectLocation.setLongitude(category.getLongitude());

            // distanceTo returns float metres, and the cast truncates them, so 1234.9 becomes
            // 1234.
            int distanceInMeters = (int) LocationUtils.getUserLocation(getContext()).distanceTo(objectLocation);

            distanceTextView.setText(LocationUtils.getDistanceString(getContext(), distanceInMeters));
            addressTextView.setText(category.getAddress());
        } else {
            distanceTextView.setVisibility(View.GONE);
            addressTextView.setVisibility(View.GONE);
        }

        // Extra space is added only after the last row.
        if (position == getCount() - 1) {
            v.findViewById(R.id.spaceView).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.spaceView).setVisibility(View.GONE);
        }

        // A fresh listener is attached on each bind, so a recycled view always acts on the item it
        // shows now.
        v.findViewById(R.id.itemClickView).setOnClickListener(new CustomOnClickListener(category, position));

        // Height is zeroed so that the height left over from a recycled row does not stay until
        // the layout listener sets the new one.
        v.findViewById(R.id.itemClickView).getLayoutParams().height = 0;
        v.findViewById(R.id.itemClickView).requestLayout();

        final View finalConvertView = v;

        // Stretch the click area to the row height once the row has been laid out
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                finalConvertView.findViewById(R.id.itemClickView).getLayoutParams().height = finalConvertView.getHeight();
                finalConvertView.findViewById(R.id.itemClickView).requestLayout();

                // The listener removes itself after one pass; left in place, it would run on every
                // later layout and pile up on recycled views.
                ViewUtils.removeOnGlobalLayoutListener(finalConvertView, this);
            }
        });

        return v;
    }

    /**
     * The result does not depend on currentCategory, because both branches do the same thing: for
     * example, with 4 in lastPositions, row 3 gets item_search_bottom and no divider, while other
     * rows get white with the divider.
     */
    private void configureBottomLines(View bottomLineView, int currentCategory,
                                      int position, View contentView) {
        bottomLineView.setVisibility(View.GONE);

        switch (currentCategory) {
            default:
                if (lastPositions.contains(position + 1)) {
                    contentView.setBackgroundResource(R.drawable.item_search_bottom);
                } else {
                    contentView.setBackgroundColor(Color.WHITE);

                    bottomLineView.setVisibility(View.VISIBLE);
                }

                break;
            case TITLE_CATEGORY:
            case TITLE_PLACES:
                if (lastPositions.contains(position + 1)) {
                    contentView.setBackgroundResource(R.drawable.item_search_bottom);
                } else {
                    contentView.setBackgroundColor(Color.WHITE);

                    bottomLineView.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    /**
     * Resolves the row icon by turning the database category id, minus Constants.PREFIX, into a
     * drawable name through CATEGORY_FORMAT; getIdentifier returns 0 when no such drawable exists.
     */
    private void configureText(SearchResult.Category category, TextView titleView) {
        String categoryId = getCategoryId(category);
        int categoryIconId = 0;

        if (categoryId != null) {
            categoryIconId = getContext().getResources().getIdentifier(String.format(Constants.CATEGORY_FORMAT,
                    categoryId.replace(Constants.PREFIX, "")), Constants.RESOURCE_DRAWABLE,
                    getContext().getPackageName());
        }

        Drawable icon = null;

        if (categoryIconId != 0) {
            icon = getContext().getResources().getDrawable(categoryIconId);
        }

        // A null icon clears any icon left from a recycled row.
        titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        SpannableStringBuilder str = new SpannableStringBuilder(category.getName());

        // Matches come as flat [start, end, start, end, ...] pairs
        if (category.getMatches() != null) {
            for (List<Integer> values : category.getMatches()) {
                for (int i = 0; i < values.size(); i += 2) {
                    // The indices are character offsets into the category name.
                    int startIndex = values.get(i);
                    int endIndex = values.get(i + 1);

                    str.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }

        titleView.setText(str);
    }

    /**
     * The category id is resolved once, when the listener is built, because each lookup queries
     * the database.
     */
    private class CustomOnClickListener implements View.OnClickListener {

        private SearchResult.Category category;
        private int position;
        private String id;

        public CustomOnClickListener(SearchResult.Category category, int position) {
            this.category = category;
            this.position = position;

            id = getCategoryId(category);
        }

        @Override
        public void onClick(View v) {
            // Positions at or after the places header are places; for example, if the header was
            // set at 3, row 5 opens a place and row 2 runs a category search.
            if (placesStartPosition <= position) {
                if (searchMapFragment == null) {
                    Intent intent = new Intent(getContext(), ObjectDetailActivity.class);

                    intent.putExtra(Constants.EXTRA_DATA, category.getId());

                    Utils.startActivity(searchFragment.getActivity(), intent, category.getName());
                } else {
                    processClick(false, category.getName());
                }
            } else {
                if (searchMapFragment == null) {
                    searchFragment.search(category);
                } else {
                    processClick(true, category.getName());
                }
            }
        }

        /**
         * Returns null when no database category matched; otherwise it returns a sticky category
         * filter named after the row.
         */
        private SpecificItem getExtraFilter() {
            SpecificItem item = null;

            if (id != null) {
                item = new SpecificItem();

                item.setCategory(Constants.PARAMETER_TYPE_CATEGORY);
                item.setId(id);
                item.setName(category.getName());
                item.setSticky(true);
            }

            return item;
        }

        /**
         * Packs the tapped row into an Intent that goes straight to MapFragment.processSearch
         * instead of starting an activity; isCategory tells the map which kind of row was tapped.
         */
        private void processClick(boolean isCategory, String name) {
            Intent intent = new Intent();
            intent.putExtra(Constants.EXTRA_DATA, category);
            intent.putExtra(Constants.EXTRA_NAME, name);
            intent.putExtra(Constants.EXTRA_MAP_IS_CATEGORY, isCategory);
            intent.putExtra(Constants.EXTRA_MAP_ID, category.getId());
            intent.putExtra(Constants.EXTRA_MAP_FILTER, getExtraFilter());
            intent.putExtra(Constants.EXTRA_CATEGORY_ID, MapFragment.ID_SEARCH);

            mapFragment.processSearch(intent);
        }

    }

    /**
     * Looks up each query value in the category name column and returns the id of the first match,
     * in the map's iteration order; returns null when there is no query or no value matches. It is
     * called twice per bind, from configureText and from the listener.
     */
    private String getCategoryId(SearchResult.Category category) {
        String id = null;

        if (category.getQuery() != null) {
            for (String value : category.getQuery().values()) {
                Category databaseCategory = categoriesDAO.readWhere(Category.COLUMN_NAME, value);

                if (databaseCategory != null) {
                    id = databaseCategory.getId();

                    break;
                }
            }
        }

        return id;
    }

    /**
     * Must be called before rows are drawn or tapped, because getView and onClick read what it
     * stores.
     */
    public void setCategory(int position, int category) {
        categoryMap.put(position, category);
        // Clicks tell places from categories by it. With no places it is past every row.
        if (category == TITLE_PLACES) {
            placesStartPosition = position;
        }
    }

    /**
     * Also resets the section state, so markers from the previous results are not applied to new
     * rows.
     */
    @Override
    public void clear() {
        super.clear();

        categoryMap.clear();
        lastPositions.clear();
        placesStartPosition = Integer.MAX_VALUE;
    }

    /**
     * Passing a null searchMapFragment returns clicks to the non-map behaviour.
     */
    public void setSearchMapFragment(SearchMapFragment searchMapFragment, MapFragment mapFragment) {
        this.searchMapFragment = searchMapFragment;
        this.mapFragment = mapFragment;
    }

}
