/*
 * Drives the filter screen: it reads the available filters and any earlier choices from the host
 * activity's intent, shows only the enabled filter rows, and renders the current choices as icons,
 * text or wrapped label rows. List filters (category, cuisine, amenity, district, metro) open
 * FilterChooseActivity, and the returned selection comes back through onActivityResult, which
 * rebuilds the shown choices. The price, stars and working-time rows open dialogs that get this
 * fragment, and the public update methods refresh those rows from the public selection fields. The
 * selection objects are put into the intent handed to ViewUtils.initActionDoneButton, and
 * isFiltersAdded decides in onResume whether the reset row is shown.
 */
package ru.elvitra.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.elvitra.android.R;
import ru.elvitra.android.activities.FilterChooseActivity;
import ru.elvitra.android.database.MetroDAO;
import ru.elvitra.android.dialogs.filters.PricesDialog;
import ru.elvitra.android.dialogs.filters.StarsDialog;
import ru.elvitra.android.dialogs.filters.WorkingTimeDialog;
import ru.elvitra.android.listeners.ScrollShadowListener;
import ru.elvitra.android.models.Filters;
import ru.elvitra.android.models.SelectedDialogFilters;
import ru.elvitra.android.models.SelectedFilterBooleans;
import ru.elvitra.android.models.answers.SpecificItem;
import ru.elvitra.android.models.database.Metro;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.HttpUtils;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;

import views.smart.SmartScrollView;

public class FilterFragment extends Fragment {

    /**
     * One placeholder character plus trailing spaces; an image span covers only the first
     * character of each block, and the spaces keep neighbouring icons apart. IMAGE_SPAN_LEN is the
     * step between span starts.
     */
    private static final String IMAGE_SPAN_FORMAT = "#   ";
    /**
     * Same placeholder prefix as IMAGE_SPAN_FORMAT, followed by the station label; MetroObserver
     * puts a coloured circle over character 0.
     */
    private static final String METRO_SPAN_FORMAT = "#   %s";
    private static final int IMAGE_SPAN_LEN = IMAGE_SPAN_FORMAT.length();

    /**
     * Set to this in onCreateView so the anonymous listeners can pass the fragment to the dialogs;
     * inside them, this is the listener.
     */
    private FilterFragment fragment;
    /**
     * Last visible filter row seen by setItemBackground; initViews gives it the bottom or single
     * background.
     */
    private View bottomView;

    private TextView selectedCategories;
    private TextView selectedAmenities;

    private TextView priceTextView;
    private TextView workingTimeTextView;
    private TextView starsTextView;

    private LinearLayout neighborhoodElementsView;
    private LinearLayout kitchensElementsView;
    private LinearLayout metrosElementsView;

    private MetroDAO metroDAO;

    private Filters filters;
    /**
     * Read by onResume to show or hide the reset row. addSelectedView and updatePrice set it to
     * true; onActivityResult, updateWorkingTime and updateStars can set it back to false.
     */
    private boolean isFiltersAdded;

    /**
     * Items chosen across all list filters; it goes to the chooser and to the done intent.
     * selectedFiltersIds holds their unique ids so an item is added only once.
     */
    private ArrayList<SpecificItem> selectedFilters = new ArrayList<>();

    private List<SpecificItem> neighborhoods = new ArrayList<>();

    private List<SpecificItem> kitchens = new ArrayList<>();
    private List<SpecificItem> metros = new ArrayList<>();

    /**
     * Rebuilt by addSelectedView after clearSelectedViews empties them; setSelectedSpansAndViews
     * turns them into text.
     */
    private List<ImageSpan> categorySpans = new ArrayList<>();
    private List<ImageSpan> amenitiesSpans = new ArrayList<>();

    private Set<String> selectedFiltersIds = new HashSet<>();
    /**
     * Maps working-time values to display strings; filled in onCreateView and read by getTimeText.
     */
    private Map<String, String> selectedTimeFiltersMap = new HashMap<>();

    /**
     * Public so that code outside this class can reach it; onCreateView may replace it with the
     * copy from the host intent.
     */
    public SelectedDialogFilters selectedDialogFilters = new SelectedDialogFilters();
    public ArrayList<String> selectedTimeFilters = new ArrayList<>();

    public SelectedFilterBooleans selectedFilterBooleans = new SelectedFilterBooleans();

    /**
     * Opens the chooser for one list category and passes the enabled filters and the current
     * selection. The fragment goes to Utils.startActivityForResult so the result can come back to
     * this fragment's onActivityResult.
     */
    private class OnFilterClickListener implements View.OnClickListener {
        private Fragment fragment;
        private int category;
        private String title;

        private OnFilterClickListener(Fragment fragment, int category, String title) {
            this.fragment = fragment;
            this.category = category;
            this.title = title;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), FilterChooseActivity.class);
            intent.putExtra(Constants.EXTRA_DATA, category);
            intent.putExtra(Constants.EXTRA_FILTERS, filters);
            intent.putExtra(Constants.EXTRA_SELECTED_FILTERS, selectedFilters);
            Utils.startActivityForResult(fragment, intent, title);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView runs before onActivityCreated, so this intent gets the selection objects
        // that onCreateView may have replaced from the host intent.
        Intent intent = new Intent();
        intent.putExtra(Constants.EXTRA_SELECTED_FILTERS, selectedFilters);
        intent.putExtra(Constants.EXTRA_SELECTED_DIALOG_FILTERS, selectedDialogFilters);
        intent.putExtra(Constants.EXTRA_SELECTED_BOOLEANS_FILTERS, selectedFilterBooleans);
        ViewUtils.initActionDoneButton(getActivity(), intent);
        // The scroll view is looked up in the activity, so it must exist in the host layout.
        SmartScrollView scrollView = (SmartScrollView) getActivity().findViewById(R.id.filterScrollView);
        scrollView.setScrollViewListener(new ScrollShadowListener(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reset row is looked up through the activity. Because the update methods and
        // onActivityResult also call this method, the null checks guard calls that come before the
        // view exists.
        if (getActivity() != null && getActivity().findViewById(R.id.resetFiltersView) != null){
            if(isFiltersAdded){
                getActivity().findViewById(R.id.resetFiltersView).setVisibility(View.VISIBLE);
            } else {
                getActivity().findViewById(R.id.resetFiltersView).setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser leaves the selection and views as they are.
        if (resultCode == Activity.RESULT_OK) {
            // Starts from false; addSelectedView sets it back to true for any returned item.
            this.isFiltersAdded = false;
            ArrayList<String> unselectedFilters = (ArrayList<String>) data.getSerializableExtra(Constants.EXTRA_UNSELECTED_FILTERS);
            // The removal is by getId but the id set is keyed by getUniqueId. The i-- re-checks
            // slot i after a removal. Example: [a,b,c] with a unselected; a is removed at i=0, b
            // shifts to 0, and i goes to -1 then 0, so b is not skipped.
            for (int i = 0; i < selectedFilters.size(); i++) {
                SpecificItem specificItem = selectedFilters.get(i);
                if (unselectedFilters.contains(specificItem.getId())) {
                    selectedFilters.remove(specificItem);
                    selectedFiltersIds.remove(specificItem.getUniqueId());
                    i--;
                }
            }

            // All derived views and lists are emptied here and rebuilt below from the returned
            // list only.
            clearSelectedViews();
            ArrayList<SpecificItem> matchedFilters = (ArrayList<SpecificItem>) data.getSerializableExtra(Constants.EXTRA_SELECTED_FILTERS);
            // addSelectedView runs for every returned item, even one already stored, because its
            // view was just cleared; only the list and id set are deduplicated.
            for (SpecificItem specificItem : matchedFilters) {
                if (!selectedFiltersIds.contains(specificItem.getUniqueId())) {
                    selectedFilters.add(specificItem);
                    selectedFiltersIds.add(specificItem.getUniqueId());
                }
                addSelectedView(specificItem);
            }

            // Applies the rebuilt spans and registers layout observers; the call to onResume then
            // refreshes the reset row from the new isFiltersAdded.
            setSelectedSpansAndViews();
            onResume();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getString needs an attached fragment, which is why the map is filled here and not in a
        // field initializer.
        selectedTimeFiltersMap.put(HttpUtils.VALUE_ALL_DAY, getString(R.string.filter_time_24));
        selectedTimeFiltersMap.put(HttpUtils.VALUE_TILL_MORNING, getString(R.string.filter_time_morning));
        selectedTimeFiltersMap.put(HttpUtils.VALUE_TILL_NIGHT, getString(R.string.filter_time_midnight));
        selectedTimeFiltersMap.put(HttpUtils.VALUE_TILL_TWO_HOURS, getString(R.string.filter_time_2_hours));

        fragment = this;

        // With a null root the inflater does not apply layout params from the layout's root
        // element; the container decides the size.
        View view = inflater.inflate(R.layout.fragment_filter_layout, null);
        selectedCategories = (TextView) view.findViewById(R.id.selectedCategories);
        selectedAmenities = (TextView) view.findViewById(R.id.selectedAmenities);

        priceTextView = (TextView) view.findViewById(R.id.priceTextView);
        workingTimeTextView = (TextView) view.findViewById(R.id.workingTimeTextView);
        starsTextView = (TextView) view.findViewById(R.id.starsTextView);

        neighborhoodElementsView = (LinearLayout) view.findViewById(R.id.neighborhoodElementsView);
        kitchensElementsView = (LinearLayout) view.findViewById(R.id.kitchensElementsView);
        metrosElementsView = (LinearLayout) view.findViewById(R.id.metrosElementsView);
        metroDAO = new MetroDAO(getActivity());
        // May be null; initViews then leaves every filter row in its layout default.
        filters = (Filters) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_DATA);
        // The field defaults stay in place when the host intent lacks these extras.
        if (getActivity().getIntent().getSerializableExtra(Constants.EXTRA_SELECTED_DIALOG_FILTERS) != null) {
            selectedDialogFilters = (SelectedDialogFilters) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_SELECTED_DIALOG_FILTERS);
        }
        if (getActivity().getIntent().getSerializableExtra(Constants.EXTRA_SELECTED_BOOLEANS_FILTERS) != null) {
            selectedFilterBooleans = (SelectedFilterBooleans) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_SELECTED_BOOLEANS_FILTERS);
        }
        // The checkbox is set before initClickListeners attaches its listener, so this initial
        // state change fires no callback.
        checkBooleanStates(view);

        initClickListeners(view);
        initViews(filters, view);

        // Seeded from the only-new flag; restored items and dialog choices below set it to true.
        isFiltersAdded = (selectedFilterBooleans != null && selectedFilterBooleans.isSelectedOnlyNew());
        // Unlike the other reads, this list has no null check; the host intent must carry
        // EXTRA_SELECTED_FILTERS.
        ArrayList<SpecificItem> resultFilters = (ArrayList<SpecificItem>) getActivity().getIntent().getExtras().getSerializable(Constants.EXTRA_SELECTED_FILTERS);
        // Here a view is added only for a new id, since nothing has been shown yet.
        for (SpecificItem specificItem : resultFilters) {
            if (!selectedFiltersIds.contains(specificItem.getUniqueId())) {
                selectedFilters.add(specificItem);
                selectedFiltersIds.add(specificItem.getUniqueId());
                addSelectedView(specificItem);
            }
        }
        // Restores dialog choices passed in through the intent, using the same update methods that
        // refresh the rows later.
        if (selectedDialogFilters.getPriceFilter()!= null) {
            updatePrice(selectedDialogFilters.getPriceFilter().getMinimumPrice(), selectedDialogFilters.getPriceFilter().getMaximumPrice());
        }
        if (selectedDialogFilters.getWorkingTimeFilter() != null) {
            // Copied into the public list, because updateWorkingTime reads selectedTimeFilters and
            // not the dialog filter object.
            for (String selectedTime : selectedDialogFilters.getWorkingTimeFilter().getSelectedTimeFilters()) {
                selectedTimeFilters.add(selectedTime);
            }
            updateWorkingTime();
        }
        if (selectedDialogFilters.getStarsFilter() != null) {
            updateStars();
        }

        setSelectedSpansAndViews();
        return view;
    }

    /**
     * Only the new checkbox is restored from selectedFilterBooleans.
     */
    private void checkBooleanStates(View view) {
        CheckBox newCheckbox = (CheckBox) view.findViewById(R.id.newCheckbox);
        newCheckbox.setChecked(selectedFilterBooleans.isSelectedOnlyNew());
    }

    /**
     * Clears display state only; selectedFilters and selectedFiltersIds are left as they are.
     */
    private void clearSelectedViews() {
        selectedCategories.setText(null);
        selectedCategories.setVisibility(View.GONE);
        selectedAmenities.setText(null);
        selectedAmenities.setVisibility(View.GONE);
        neighborhoodElementsView.removeAllViews();
        neighborhoodElementsView.setVisibility(View.GONE);
        kitchensElementsView.removeAllViews();
        kitchensElementsView.setVisibility(View.GONE);
        metrosElementsView.removeAllViews();
        metrosElementsView.setVisibility(View.GONE);
        categorySpans.clear();
        amenitiesSpans.clear();
        neighborhoods.clear();
        kitchens.clear();
        metros.clear();
    }

    /**
     * Sorts an item by category. Categories and amenities become icon spans if a drawable id is
     * found (a zero id is skipped). Kitchens, neighbourhoods and metros are collected for label
     * rows. Any other category only marks filters as added.
     */
    private void addSelectedView(SpecificItem specificItem) {
        isFiltersAdded = true;
        switch (specificItem.getCategory()) {
            case Constants.PARAMETER_TYPE_CATEGORY:
                selectedCategories.setVisibility(View.VISIBLE);
                int categoryResource = Utils.getResourceId(getActivity(), Constants.CATEGORY_IMAGE_FORMAT, specificItem);
                if (categoryResource != 0) {
                    categorySpans.add(new ImageSpan(getActivity(), categoryResource, ImageSpan.ALIGN_BASELINE));
                }
                break;
            case Constants.PARAMETER_TYPE_AMENITY:
                selectedAmenities.setVisibility(View.VISIBLE);
                int amenityResource =  Utils.getResourceId(getActivity(), Constants.AMENITY_IMAGE_FORMAT, specificItem);
                if (amenityResource != 0) {
                    amenitiesSpans.add(new ImageSpan(getActivity(), amenityResource, ImageSpan.ALIGN_BASELINE));
                }
                break;
            case Constants.PARAMETER_TYPE_KITCHEN:
                kitchens.add(specificItem);
                break;
            case Constants.PARAMETER_TYPE_NEIGHBORHOOD:
                neighborhoods.add(specificItem);
                break;
            case Constants.PARAMETER_TYPE_METRO:
                metros.add(specificItem);
                break;
        }
    }

    /**
     * Label rows are built in global-layout listeners because wrapping needs the container's
     * measured width, which is known only after layout. The span texts can be set right away.
     */
    private void setSelectedSpansAndViews() {
        if (categorySpans.size() != 0) {
            selectedCategories.setText(getSelectedSpannable(categorySpans));
        }
        if (amenitiesSpans.size() != 0) {
            selectedAmenities.setText(getSelectedSpannable(amenitiesSpans));
        }
        if (kitchens.size() != 0) {
            kitchensElementsView.setVisibility(View.VISIBLE);
            kitchensElementsView.getViewTreeObserver().addOnGlobalLayoutListener(new LabelObserver(kitchensElementsView, kitchens));
        }
        if (neighborhoods.size() != 0) {
            neighborhoodElementsView.setVisibility(View.VISIBLE);
            neighborhoodElementsView.getViewTreeObserver().addOnGlobalLayoutListener(new LabelObserver(neighborhoodElementsView, neighborhoods));
        }
        if (metros.size() != 0) {
            metrosElementsView.setVisibility(View.VISIBLE);
            metrosElementsView.getViewTreeObserver().addOnGlobalLayoutListener(new MetroObserver(metrosElementsView, metros));
        }
    }

    /**
     * Builds one block per span and places span k over character k*IMAGE_SPAN_LEN. Example: three
     * spans give a 12-character string with spans at [0,1), [4,5) and [8,9). An empty list still
     * yields one block, with no span.
     */
    private SpannableString getSelectedSpannable(List<ImageSpan> spans) {
        StringBuilder format = new StringBuilder(IMAGE_SPAN_FORMAT);
        for (int i = 1; i < spans.size(); i++) {
            format.append(IMAGE_SPAN_FORMAT);
        }

        SpannableString selectedCategorySpannable = new SpannableString(String.format(format.toString()));
        int startSpan = 0;
        int endSpan = 1;
        for (ImageSpan imageSpan : spans) {
            selectedCategorySpannable.setSpan(imageSpan, startSpan, endSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            startSpan += IMAGE_SPAN_LEN;
            endSpan = startSpan + 1;
        }
        return selectedCategorySpannable;
    }

    private void initViews(Filters filters, View view) {
        // A one-element array so setItemBackground can set the flag across calls. The order of the
        // checks below decides which row counts as first and which as last.
        boolean[] isTopBackgroundSet = new boolean[1];
        if (filters != null) {
            if (filters.isNewFilterEnabled()) {
                view.findViewById(R.id.newFilterLayout).setVisibility(View.VISIBLE);
            }
            if (filters.isCategoryEnabled()) {
                View categoryView = view.findViewById(R.id.categoryView);
                categoryView.setVisibility(View.VISIBLE);
                setItemBackground(isTopBackgroundSet, categoryView, view);
            }
            if (filters.isCuisineEnabled()) {
                View kitchenView = view.findViewById(R.id.kitchenView);
                kitchenView.setVisibility(View.VISIBLE);
                setItemBackground(isTopBackgroundSet, kitchenView, view);
            }
            if (filters.isAmenityEnabled()) {
                View amenitiesView = view.findViewById(R.id.amenitiesView);
                amenitiesView.setVisibility(View.VISIBLE);
                setItemBackground(isTopBackgroundSet, amenitiesView, view);
            }
            if (filters.isPricesEnabled()) {
                View pricesView = view.findViewById(R.id.pricesView);
                pricesView.setVisibility(View.VISIBLE);
                setItemBackground(isTopBackgroundSet, pricesView, view);
            }
            if (filters.isDistrictEnabled()) {
                View neighborhoodView = view.findViewById(R.id.neighborhoodView);
                neighborhoodView.setVisibility(View.VISIBLE);
                setItemBackground(isTopBackgroundSet, neighborhoodView, view);
            }
            if (filters.isMetroEnabled()) {
                View metroView = view.findViewById(R.id.metroView);
                metroView.setVisibility(View.VISIBLE);
                setItemBackground(isTopBackgroundSet, metroView, view);
            }
            if (filters.isHotelStarsEnabled()) {
                View starsView = view.findViewById(R.id.starsView);
                starsView.setVisibility(View.VISIBLE);
                setItemBackground(isTopBackgroundSet, starsView, view);
            }
            if (filters.isScheduleEnabled()) {
                View workingTimeView = view.findViewById(R.id.workingTimeView);
                workingTimeView.setVisibility(View.VISIBLE);
                setItemBackground(isTopBackgroundSet, workingTimeView, view);
            }
            // The last visible row gets the single background when exactly one filter is enabled,
            // and the bottom background otherwise.
            if (bottomView != null) {
                if (filters.getEnableFiltersCount() == 1) {
                    bottomView.setBackgroundResource(R.drawable.item_single);
                } else {
                    bottomView.setBackgroundResource(R.drawable.item_bottom);
                }
            }
        }
    }

    /**
     * The first visible row gets the top background, unless the new-filter row is visible above
     * it. Every call records itemView, so bottomView ends as the last row shown.
     */
    private void setItemBackground(boolean[] isTopBackgroundSet, View itemView, View view) {
        if (!isTopBackgroundSet[0] && view.findViewById(R.id.newFilterLayout).getVisibility() != View.VISIBLE) {
            itemView.setBackgroundResource(R.drawable.item_top);
            isTopBackgroundSet[0] = true;
        }
        bottomView = itemView;
    }

    private void initClickListeners(View view) {
        // Reset returns RESULT_OK with only the category id from the incoming intent (0 if absent)
        // and closes the activity, with no selection extras.
        view.findViewById(R.id.resetFiltersView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(Constants.EXTRA_CATEGORY_ID, getActivity().getIntent().getIntExtra(Constants.EXTRA_CATEGORY_ID, 0));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        CheckBox newCheckbox = (CheckBox) view.findViewById(R.id.newCheckbox);
        // Writes straight into selectedFilterBooleans, the object that onActivityCreated put into
        // the done intent.
        newCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                selectedFilterBooleans.setSelectedOnlyNew(isChecked);
            }
        });

        // These rows toggle checkboxes found through the activity, so a tap anywhere on the row
        // flips the box.
        view.findViewById(R.id.newView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox newCheckbox = (CheckBox) getActivity().findViewById(R.id.newCheckbox);
                newCheckbox.toggle();
            }
        });

        view.findViewById(R.id.bestView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox bestCheckbox = (CheckBox) getActivity().findViewById(R.id.bestCheckbox);
                bestCheckbox.toggle();
            }
        });
        view.findViewById(R.id.bookingOnlineView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox bookingOnlineCheckbox = (CheckBox) getActivity().findViewById(R.id.bookingOnlineCheckbox);
                bookingOnlineCheckbox.toggle();
            }
        });

        // Each list row opens the chooser for its own category code, with a localized title.
        view.findViewById(R.id.categoryView).setOnClickListener(new OnFilterClickListener(this, Constants.PARAMETER_TYPE_CATEGORY, getString(R.string.title_category)));
        view.findViewById(R.id.kitchenView).setOnClickListener(new OnFilterClickListener(this, Constants.PARAMETER_TYPE_KITCHEN, getString(R.string.title_kitchen)));
        view.findViewById(R.id.amenitiesView).setOnClickListener(new OnFilterClickListener(this, Constants.PARAMETER_TYPE_AMENITY, getString(R.string.title_amenity)));
        view.findViewById(R.id.neighborhoodView).setOnClickListener(new OnFilterClickListener(this, Constants.PARAMETER_TYPE_NEIGHBORHOOD, getString(R.string.title_neighborhood)));
        view.findViewById(R.id.metroView).setOnClickListener(new OnFilterClickListener(this, Constants.PARAMETER_TYPE_METRO, getString(R.string.title_metro)));
        view.findViewById(R.id.starsView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the fragment field, because this here is the anonymous listener and not the
                // fragment.
                new StarsDialog(fragment).show(getFragmentManager(), Constants.TAG_STARS_DIALOG);
            }
        });
        view.findViewById(R.id.workingTimeView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new WorkingTimeDialog(fragment).show(getFragmentManager(), Constants.TAG_WORKING_TIME_DIALOG);
            }
        });
        view.findViewById(R.id.pricesView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PricesDialog(filters, fragment).show(getFragmentManager(), Constants.TAG_PRICE_DIALOG);
            }
        });
    }

    /**
     * Lays out labels in horizontal rows, moving to a new row when the next label would not fit.
     * Each label's width is its text width plus 1.5 times its left and right padding, plus
     * getExtraWidth. Example: 300 px free and three 120 px labels give a running total of 360 at
     * the third label, so the first two fill row one and the third starts row two with a total of
     * 120.
     */
    private class LabelObserver implements ViewTreeObserver.OnGlobalLayoutListener {
        private LinearLayout extraLayout;
        private List<SpecificItem> specificItems;

        private LabelObserver(LinearLayout extraLayout, List<SpecificItem> specificItems) {
            this.extraLayout = extraLayout;
            this.specificItems = specificItems;
        }

        @Override
        public void onGlobalLayout() {
            // The free width excludes the container's own padding.
            float maximumExtraWidth = extraLayout.getWidth() - extraLayout.getPaddingLeft() - extraLayout.getPaddingRight();
            float currentWidth = 0;

            LinearLayout categoriesHorizontal = new LinearLayout(getActivity());
            for (SpecificItem specificItem : specificItems) {
                TextView extraView = getTextView(specificItem);
                float currentCalculatedWidth = (float) (extraView.getPaint().measureText(extraView.getText().toString())
                        + extraView.getPaddingLeft() * 1.5 + extraView.getPaddingRight() * 1.5);
                currentWidth += currentCalculatedWidth;
                currentWidth += getExtraWidth();

                if (currentWidth > maximumExtraWidth) {
                    // The new row starts with this label's width alone; its extra width is not
                    // counted again.
                    currentWidth = currentCalculatedWidth;
                    extraLayout.addView(categoriesHorizontal);
                    categoriesHorizontal = new LinearLayout(getActivity());
                }

                categoriesHorizontal.addView(extraView);
            }

            // Adds the last partly filled row; without this check an empty row would be added when
            // there are no items.
            if (categoriesHorizontal.getChildCount() != 0) {
                extraLayout.addView(categoriesHorizontal);
            }

            // Runs once; if the listener stayed, each later layout pass would add another set of
            // rows.
            ViewUtils.removeOnGlobalLayoutListener(extraLayout, this);
        }

        /**
         * Zero for plain labels; MetroObserver adds margin_4 per label to leave room for the
         * circle.
         */
        protected float getExtraWidth() {
            return 0f;
        }

        protected TextView getTextView(SpecificItem specificItem) {
            return ViewUtils.getExtraTextView(null,
                    getActivity(), false, specificItem.getName(), specificItem.getId(), specificItem.getCategory(), 0);
        }
    }

    private class MetroObserver extends LabelObserver {
        private MetroObserver(LinearLayout extraLayout, List<SpecificItem> specificItems) {
            super(extraLayout, specificItems);
        }

        /**
         * Looks up the station by the padded id. With no station or no colour, it returns the
         * plain label. Otherwise it puts a coloured circle over the first character, divides the
         * left padding by 1.7 (17 px becomes 10 px) and adds margin_2 to the bottom padding.
         */
        @Override
        protected TextView getTextView(SpecificItem specificItem) {
            // Pads the item id with the trailing part of the format to a fixed-length key
            Metro metro = metroDAO.readWhere(Metro.COLUMN_ID, String.format(Constants.METRO_IMAGE_FORMAT.substring(0,
                            Constants.METRO_IMAGE_FORMAT.length() - (specificItem.getId().length() - 1)), specificItem.getId()));
            if (metro == null || metro.getColor() == null) {
                return super.getTextView(specificItem);
            } else {
                TextView textView = super.getTextView(specificItem);
                // Wraps the plain label text so that character 0 can take the circle image.
                SpannableString spanWithImage = new SpannableString(String.format(METRO_SPAN_FORMAT, textView.getText()));
                spanWithImage.setSpan(new ImageSpan(getActivity(), getColoredCircle(metro.getColor()), ImageSpan.ALIGN_BOTTOM),
                        0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spanWithImage, TextView.BufferType.SPANNABLE);
                textView.setPadding((int) (textView.getPaddingLeft() / 1.7), textView.getPaddingTop(),
                        textView.getPaddingRight(), textView.getPaddingBottom() + getResources().getDimensionPixelSize(R.dimen.margin_2));
                return textView;
            }
        }

        @Override
        protected float getExtraWidth() {
            // Added to each metro label's width in LabelObserver, so that rows wrap earlier than
            // plain labels do.
            return getResources().getDimensionPixelSize(R.dimen.margin_4);
        }
    }

    /**
     * Equal bounds show one price through Utils.setPrice. Otherwise the interval string gets a
     * ruble image over its last character, so the format resource must end with a placeholder
     * character.
     */
    public void updatePrice(long selectedMinimumPrice, long selectedMaximumPrice) {
        isFiltersAdded = true;
        priceTextView.setVisibility(View.VISIBLE);
        if (selectedMinimumPrice == selectedMaximumPrice) {
            Utils.setPrice(priceTextView, String.valueOf(selectedMinimumPrice), null, R.drawable.symbol_small_dark_ruble);
        } else {
            SpannableString priceString = new SpannableString(getString(R.string.price_interval_format, selectedMinimumPrice, selectedMaximumPrice));
            priceString.setSpan(new ImageSpan(priceTextView.getContext(),
                    R.drawable.symbol_small_dark_ruble, ImageSpan.ALIGN_BOTTOM), priceString.length() - 1, priceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceTextView.setText(priceString);
        }
        // Refreshes the reset row now that isFiltersAdded is true.
        onResume();
    }

    /**
     * Shows the public selectedTimeFilters list; an empty list hides the row and sets
     * isFiltersAdded to false.
     */
    public void updateWorkingTime() {
        workingTimeTextView.setText(null);
        if (selectedTimeFilters.size() > 0) {
            workingTimeTextView.setText(getTimeText());
            workingTimeTextView.setVisibility(View.VISIBLE);
            isFiltersAdded = true;
        } else {
            isFiltersAdded = false;
            workingTimeTextView.setVisibility(View.GONE);
        }
        onResume();
    }

    /**
     * One value is looked up directly. Several values are joined in list order with a comma and
     * two spaces. Example: two values give "A,  B" made of their mapped strings.
     */
    private String getTimeText() {
        if (selectedTimeFilters.size() == 1) {
            return selectedTimeFiltersMap.get(selectedTimeFilters.get(0));
        } else {
            boolean isFirstElement = true;
            StringBuilder timeText = new StringBuilder();
            for (String timeKey : selectedTimeFilters) {
                if (!isFirstElement) {
                    timeText.append(", ").append(" ");
                }
                timeText.append(selectedTimeFiltersMap.get(timeKey));
                isFirstElement = false;
            }
            return timeText.toString();
        }
    }

    /**
     * Needs getStarsFilter to be non-null; an empty star set hides the row and sets isFiltersAdded
     * to false.
     */
    public void updateStars() {
        starsTextView.setText(null);
        if (selectedDialogFilters.getStarsFilter().getSelectedStars().size() > 0) {
            starsTextView.setText(getStarsText());
            starsTextView.setVisibility(View.VISIBLE);
            isFiltersAdded = true;
        } else {
            isFiltersAdded = false;
            starsTextView.setVisibility(View.GONE);
        }

        onResume();
    }

    /**
     * Maps each selected star value to its drawable in selection order; values that match no star
     * constant add no span.
     */
    private SpannableString getStarsText() {
        List<ImageSpan> starSpans = new ArrayList<ImageSpan>();

        for (String selectedStars : selectedDialogFilters.getStarsFilter().getSelectedStars()) {
            if (selectedStars.equals(HttpUtils.VALUE_ONE_STAR)) {
                starSpans.add(new ImageSpan(getActivity(), R.drawable.star_1, ImageSpan.ALIGN_BASELINE));
            }
            if (selectedStars.equals(HttpUtils.VALUE_TWO_STARS)) {
                starSpans.add(new ImageSpan(getActivity(), R.drawable.star_2, ImageSpan.ALIGN_BASELINE));
            }
            if (selectedStars.equals(HttpUtils.VALUE_THREE_STARS)) {
                starSpans.add(new ImageSpan(getActivity(), R.drawable.star_3, ImageSpan.ALIGN_BASELINE));
            }
            if (selectedStars.equals(HttpUtils.VALUE_FOUR_STARS)) {
                starSpans.add(new ImageSpan(getActivity(), R.drawable.star_4, ImageSpan.ALIGN_BASELINE));
            }
            if (selectedStars.equals(HttpUtils.VALUE_FIVE_STARS)) {
                starSpans.add(new ImageSpan(getActivity(), R.drawable.star_5, ImageSpan.ALIGN_BASELINE));
            }
        }
        return getSelectedSpannable(starSpans);
    }

    /**
     * Draws the circle in the top size-by-size square of a bitmap that is margin_2 taller, so that
     * the image sits higher against ALIGN_BOTTOM. Example: size 20 gives radius 10, centre
     * (10,10). Color.parseColor throws IllegalArgumentException for an unparseable colour.
     */
    private Bitmap getColoredCircle(String color) {
        int size = getResources().getDimensionPixelSize(R.dimen.metro_big_circle_size);
        int radius = size / 2;
        Bitmap bitmap = Bitmap.createBitmap(size, getResources().getDimensionPixelSize(R.dimen.margin_2) + size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint circlePaint = new Paint();
        circlePaint.setColor(Color.parseColor(color));
        circlePaint.setAntiAlias(true);
        canvas.drawCircle(size / 2, size / 2, radius, circlePaint);
        return bitmap;
    }
}
