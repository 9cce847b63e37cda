/*
 * Lets the user pick filter values of one category, read as an int from the activity intent, from
 * a searchable checkbox list. onCreateView first copies the already selected items from the
 * intent. It then picks the matching list from the Filters model, sorts it, and fills
 * FilterAdapter with this category's checked items first and the rest after. onActivityCreated,
 * which the lifecycle calls after onCreateView, hands checkedItems and uncheckedItems to the done
 * button in an intent. Row clicks edit those two lists, the search box drives the Filter inner
 * class to rebuild the adapter, and scrolling the list hides the keyboard.
 */
package ru.elvitra.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.elvitra.android.R;
import ru.elvitra.android.database.MetroDAO;
import ru.elvitra.android.listeners.ScrollShadowListener;
import ru.elvitra.android.models.Filters;
import ru.elvitra.android.models.answers.SpecificItem;
import ru.elvitra.android.models.database.Metro;
import ru.elvitra.android.utils.Constants;
import ru.elvitra.android.utils.Utils;
import ru.elvitra.android.utils.ViewUtils;

public class FilterChooseFragment extends Fragment {
    /**
     * Values of the current category, sorted in onCreateView; the Filter searches this list, and
     * an empty query puts it back into the adapter as it is.
     */
    private List<SpecificItem> specificItems = new ArrayList<>();
    /**
     * Current selection over every category, seeded from EXTRA_SELECTED_FILTERS; rows are shown as
     * checked by matching uniqueId against it, and row clicks add or remove entries.
     */
    private ArrayList<SpecificItem> checkedItems = new ArrayList<>();
    /**
     * Holds ids from getId, not getUniqueId, of items the user unchecked here; checking an item
     * again removes one occurrence.
     */
    private ArrayList<String> uncheckedItems = new ArrayList<>();
    /**
     * UniqueIds of this category's preselected items, used only while building the list so that
     * those items are not added twice.
     */
    private List<String> checkedIds = new ArrayList<>();

    private View searchTemporaryLayout;
    private View searchClearButton;
    private EditText searchEditText;
    private InputMethodManager inputMethodManager;

    /**
     * One of the Constants.PARAMETER_TYPE_* values from EXTRA_DATA, or 0 when absent; it selects
     * both the source list and the row icon.
     */
    private int category;
    private FilterAdapter filterAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // checkedItems is already filled at this point, because onCreateView runs before
        // onActivityCreated.
        Intent intent = new Intent();
        intent.putExtra(Constants.EXTRA_SELECTED_FILTERS, checkedItems);
        intent.putExtra(Constants.EXTRA_UNSELECTED_FILTERS, uncheckedItems);
        ViewUtils.initActionDoneButton(getActivity(), intent);
        // It replaces the list's keyboard listener, so it hides the keyboard too.
        ((ListView) getActivity().findViewById(R.id.filtersView)).setOnScrollListener(new ScrollShadowListener(getActivity()) {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                hideKeyboard();
            }
        });
    }

    private void showKeyboard(EditText editText) {
        editText.requestFocus();
        inputMethodManager.showSoftInput(searchEditText, 0);
    }

    /**
     * Called on each scroll state change, so the keyboard closes as soon as the list starts to
     * scroll.
     */
    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    private class CustomOnScrollResultListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            hideKeyboard();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied to the
        // root.
        View rootView = inflater.inflate(R.layout.fragment_filter_choose_layout, null);

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new CustomSearchWatcher());
        searchTemporaryLayout = rootView.findViewById(R.id.searchTemporaryLayout);
        searchClearButton = rootView.findViewById(R.id.clearSearchButton);
        // The keyboard is opened first so a new query can be typed at once; clearing the text then
        // fires afterTextChanged, which shows the placeholder again and resets the list to all
        // values.
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKeyboard(searchEditText);
                searchEditText.setText(null);
            }
        });
        // The intent must carry EXTRA_SELECTED_FILTERS, because addAll throws a
        // NullPointerException when the extra is missing.
        checkedItems.addAll((ArrayList<SpecificItem>) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_SELECTED_FILTERS));
        category = getActivity().getIntent().getIntExtra(Constants.EXTRA_DATA, 0);
        Filters model = (Filters) getActivity().getIntent().getSerializableExtra(Constants.EXTRA_FILTERS);
        // Without a Filters model the activity is closed, and the layout is still returned with no
        // adapter set.
        if (model == null) {
            getActivity().finish();
        } else {
            ListView listView = (ListView) rootView.findViewById(R.id.filtersView);
            // The header and footer spacers are not counted by the adapter, so adapter positions
            // start at 0 on the first real row.
            listView.addHeaderView(ViewUtils.getSpaceView(getActivity()));
            listView.addFooterView(ViewUtils.getSpaceView(getActivity()));
            listView.setOnScrollListener(new CustomOnScrollResultListener());

            filterAdapter = new FilterAdapter(getActivity());

            // An unknown category leaves specificItems as the initial empty list, so only
            // preselected items of that category can appear.
            switch (category) {
                case Constants.PARAMETER_TYPE_CATEGORY:
                    specificItems = model.getCategory();
                    break;
                case Constants.PARAMETER_TYPE_KITCHEN:
                    specificItems = model.getCuisine();
                    break;
                case Constants.PARAMETER_TYPE_AMENITY:
                    specificItems = model.getAmenity();
                    break;
                case Constants.PARAMETER_TYPE_NEIGHBORHOOD:
                    specificItems = model.getDistrict();
                    break;
                case Constants.PARAMETER_TYPE_METRO:
                    specificItems = model.getMetroStation();
                    break;
                default:
                    break;
            }

            // A model getter may return null, in which case no adapter is attached to the list.
            if (specificItems != null) {
                // Uses SpecificItem's natural order and sorts the returned list in place.
                Collections.sort(specificItems);
                // Preselected items come first. For example, with checkedItems [B] and sorted
                // values [A, B, C] in this category, the adapter holds B, A, C, and the second B
                // is skipped by its uniqueId.
                for (SpecificItem item : checkedItems) {
                    if (item.getCategory() == category) {
                        filterAdapter.add(item);
                        checkedIds.add(item.getUniqueId());
                    }
                }
                for (SpecificItem item : specificItems) {
                    // Each value is stamped with the category, so a returned selection can later
                    // be told apart by category, as the check above does for incoming items.
                    item.setCategory(category);
                    if (!checkedIds.contains(item.getUniqueId())) {
                        filterAdapter.add(item);
                    }
                }
                listView.setAdapter(filterAdapter);
            }
        }
        return rootView;
    }

    private class CustomSearchWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                searchTemporaryLayout.setVisibility(View.GONE);
                searchClearButton.setVisibility(View.VISIBLE);
            } else {
                searchTemporaryLayout.setVisibility(View.VISIBLE);
                searchClearButton.setVisibility(View.INVISIBLE);
            }
            filterAdapter.getFilter().filter(s.toString());
        }
    }

    private class FilterAdapter extends ArrayAdapter<SpecificItem> {
        /**
         * One Filter per adapter; getFilter returns this same instance, so every search reuses it.
         */
        private Filter filter = new Filter(this);
        private MetroDAO metroDAO;

        public FilterAdapter(Context context) {
            super(context, R.layout.list_item_filter);
            // The DAO is queried only for metro rows.
            metroDAO = new MetroDAO(context);
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their old state, so the icon visibility and the check state are
            // set again on every bind.
            if (convertView == null) {
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.list_item_filter, null);
            }
            final ImageView iconView = (ImageView) convertView.findViewById(R.id.iconView);
            iconView.setVisibility(View.VISIBLE);
            TextView titleView = (TextView) convertView.findViewById(R.id.titleView);
            final CheckBox checkView = (CheckBox) convertView.findViewById(R.id.checkView);
            final ImageView metroView = (ImageView) convertView.findViewById(R.id.metroView);
            final SpecificItem item = getItem(position);

            checkIfNeed(checkView, item);
            // Stays null for cuisine and district rows, which then get no icon.
            String resIDStr = null;
            switch (category) {
                case Constants.PARAMETER_TYPE_CATEGORY:
                    if (item.isGuide()) {
                        resIDStr = Constants.CATEGORY_GUIDE_IMAGE_FORMAT;
                    } else {
                        resIDStr = Constants.CATEGORY_IMAGE_FORMAT;
                    }
                    break;
                case Constants.PARAMETER_TYPE_AMENITY:
                    resIDStr = Constants.AMENITY_IMAGE_FORMAT;
                    break;
                case Constants.PARAMETER_TYPE_METRO:
                    resIDStr = Constants.METRO_IMAGE_FORMAT;
                    metroView.setVisibility(View.VISIBLE);
                    // Station key: the item id followed by the padding, cut to a fixed total length
                    String metroFormat = String.format(resIDStr.substring(0, resIDStr.length() - (item.getId().length() - 1)), item.getId());
                    // A missing station row or colour leaves the metro view without a new circle.
                    Metro stationModel = metroDAO.readWhere(Metro.COLUMN_ID, metroFormat);
                    if (stationModel != null && stationModel.getColor() != null) {
                        // mutate() gives this row its own drawable state, so setting the colour
                        // does not tint the shared circle in other rows; parseColor throws on a
                        // malformed colour string.
                        GradientDrawable circle = (GradientDrawable) getResources().getDrawable(R.drawable.icon_big_metro_circle).mutate();
                        circle.setColor(Color.parseColor(stationModel.getColor()));
                        metroView.setImageDrawable(circle);
                    }
                    break;
            }
            int iconID = 0;
            if (resIDStr != null) {
                // A result of 0 means no matching resource, and the icon is then hidden.
                iconID = Utils.getResourceId(getActivity(), resIDStr, item);
            }
            if (iconID != 0) {
                iconView.setImageResource(iconID);
            } else {
                iconView.setVisibility(View.GONE);
            }
            titleView.setText(item.getName());
            // Runs after the check box is set, so the click listener starts from the bound state.
            configureBackgroundAndListeners(convertView, position, checkView, item);
            return convertView;
        }

        /**
         * Does a linear scan of the whole selection by uniqueId, once per bound row.
         */
        private void checkIfNeed(CheckBox checkBox, SpecificItem item) {
            boolean isNeed = false;
            for (SpecificItem checkedItem : checkedItems) {
                if (checkedItem.getUniqueId().equals(item.getUniqueId())) {
                    isNeed = true;
                    break;
                }
            }
            checkBox.setChecked(isNeed);
        }

        private void configureBackgroundAndListeners(View convertView, int position, final CheckBox checkView, final SpecificItem item) {
            // Rows form one rounded card. With 3 rows, positions 0, 1 and 2 get the top, middle
            // and bottom shapes, and a single row gets the single shape. getCount reflects the
            // filtered rows, so the shapes follow the current search.
            if (getCount() == 1) {
                convertView.setBackgroundResource(R.drawable.item_single);
            } else if (position == 0) {
                convertView.setBackgroundResource(R.drawable.item_top);
            } else if (position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.item_bottom);
            } else {
                convertView.setBackgroundResource(R.drawable.item_middle);
            }
            // The listener is replaced on every bind, so a recycled row toggles the item it now
            // shows.
            convertView.findViewById(R.id.itemClickView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkView.toggle();
                    if (checkView.isChecked()) {
                        // This branch runs only when the box was unchecked, which checkIfNeed ties
                        // to the item being absent from the selection, so no duplicate is added.
                        checkedItems.add(item);
                        uncheckedItems.remove(item.getId());
                    } else {
                        // Removes every entry with this uniqueId. The i-- revisits the index after
                        // the list shifts, so the next entry is not skipped; for example, with [X,
                        // Y, Y2] where Y2 shares Y's uniqueId, both Y and Y2 are removed.
                        for (int i = 0; i < checkedItems.size(); i++) {
                            SpecificItem checkedItem = checkedItems.get(i);
                            if (checkedItem.getUniqueId().equals(item.getUniqueId())) {
                                checkedItems.remove(checkedItem);
                                i--;
                            }
                        }
                        uncheckedItems.add(item.getId());
                    }
                }
            });
        }

        @Override
        public Filter getFilter() {
            return filter;
        }
    }

    /**
     * This class shadows android.widget.Filter inside the fragment; as with that base class,
     * performFiltering runs on a worker thread and publishResults on the UI thread.
     */
    private class Filter extends android.widget.Filter {
        private FilterAdapter filterAdapter;

        public Filter(FilterAdapter filterAdapter) {
            this.filterAdapter = filterAdapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<SpecificItem> newValues = new ArrayList<>();
            // A null or empty query returns specificItems itself, in sorted order, without moving
            // checked items to the top. Any other query keeps names containing it regardless of
            // case, so "ar" keeps "Bar" and "Garden".
            if ((constraint != null) && (constraint.length() > 0)) {
                for (SpecificItem item : specificItems) {
                    String name = item.getName().toLowerCase();
                    // Both strings are lowercased with the default locale.
                    String input = constraint.toString().toLowerCase();
                    if (name.contains(input)) {
                        newValues.add(item);
                    }
                }
                filterResults.values = newValues;
            } else {
                filterResults.values = specificItems;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // The adapter is cleared and refilled from the result; any exception is only
                // printed, which leaves whatever rows were already added.
                filterAdapter.clear();
                for (SpecificItem s : (List<SpecificItem>) results.values) {
                    filterAdapter.add(s);
                }
                filterAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
