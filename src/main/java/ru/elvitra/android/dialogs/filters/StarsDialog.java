/*
 * A multi-select star filter with five rows. Each row toggles one value string in selectedStars
 * and swaps its checkbox image. On open, the fragment's saved StarsFilter is replayed through the
 * same toggle, which adds each value and checks its box. OK wraps the list in a new StarsFilter
 * stored on the fragment and asks the fragment to refresh. Cancel only dismisses, and the
 * fragment's saved filter is left as it was.
 */
package ru.elvitra.android.dialogs.filters;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import ru.elvitra.android.R;
import ru.elvitra.android.dialogs.OriginDialog;
import ru.elvitra.android.fragments.FilterFragment;
import ru.elvitra.android.models.StarsFilter;
import ru.elvitra.android.utils.HttpUtils;

@SuppressLint("ValidFragment")
public class StarsDialog extends OriginDialog{

    private View view;
    private FilterFragment filterFragment;
    /**
     * Starts empty for each dialog instance. The restore relies on this, because toggling a value
     * that is already present removes it.
     */
    private ArrayList<String> selectedStars = new ArrayList<String>();

    public StarsDialog(FilterFragment filterFragment) {
        this.filterFragment = filterFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_stars_layout, null);

        view.findViewById(R.id.cancelTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.okTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                StarsFilter starsFilter = new StarsFilter();
                starsFilter.setSelectedStars(selectedStars);
                filterFragment.selectedDialogFilters.setStarsFilter(starsFilter);
                // Called after the new filter is stored, so the fragment refreshes from the
                // current selection.
                filterFragment.updateStars();
            }
        });

        // Needs the view field set, which happens at the top of this method.
        initButtons();

        // Each saved value is matched against the five constants and toggled on. A value saved
        // twice would be toggled twice and end up unchecked.
        if(filterFragment.selectedDialogFilters.getStarsFilter() != null) {
            for (String selectedFilter : filterFragment.selectedDialogFilters.getStarsFilter().getSelectedStars()) {
                if(selectedFilter.equals(HttpUtils.VALUE_ONE_STAR)) toggleView(R.id.filterStars1, HttpUtils.VALUE_ONE_STAR);
                if(selectedFilter.equals(HttpUtils.VALUE_TWO_STARS)) toggleView(R.id.filterStars2, HttpUtils.VALUE_TWO_STARS);
                if(selectedFilter.equals(HttpUtils.VALUE_THREE_STARS)) toggleView(R.id.filterStars3, HttpUtils.VALUE_THREE_STARS);
                if(selectedFilter.equals(HttpUtils.VALUE_FOUR_STARS)) toggleView(R.id.filterStars4, HttpUtils.VALUE_FOUR_STARS);
                if(selectedFilter.equals(HttpUtils.VALUE_FIVE_STARS)) toggleView(R.id.filterStars5, HttpUtils.VALUE_FIVE_STARS);
            }
        }

        return view;
    }

    private void initButtons() {
        // The click area (starsNView) and the checkbox image (filterStarsN) are separate views;
        // each handler updates the image that goes with its row.
        view.findViewById(R.id.stars1View).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { toggleView(R.id.filterStars1, HttpUtils.VALUE_ONE_STAR); }
        });
        view.findViewById(R.id.stars2View).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { toggleView(R.id.filterStars2, HttpUtils.VALUE_TWO_STARS); }
        });
        view.findViewById(R.id.stars3View).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { toggleView(R.id.filterStars3, HttpUtils.VALUE_THREE_STARS); }
        });
        view.findViewById(R.id.stars4View).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { toggleView(R.id.filterStars4, HttpUtils.VALUE_FOUR_STARS); }
        });
        view.findViewById(R.id.stars5View).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { toggleView(R.id.filterStars5, HttpUtils.VALUE_FIVE_STARS); }
        });
    }

    /**
     * Toggles both the list and the image: a missing value is added and checked, and a present
     * value is removed and unchecked. For example, tapping row 3 twice leaves the list without
     * VALUE_THREE_STARS and its box unchecked.
     */
    private void toggleView(int id, String value)  {
        ImageView indicatorView = (ImageView) view.findViewById(id);
        if(!selectedStars.contains(value)) {
            selectedStars.add(value);
            indicatorView.setImageResource(R.drawable.checkbox_checked);
        }
        else {
            selectedStars.remove(value);
            indicatorView.setImageResource(R.drawable.checkbox);
        }
    }
}
