/*
 * A multi-select filter for four working-time options. Rows toggle values in a per-dialog copy of
 * the fragment's selectedTimeFilters, and each checkbox image follows the list. On open, the
 * values in the fragment's saved WorkingTimeFilter are drawn as checked without being added again.
 * On the last OK, the same list object was given to both the fragment field and that filter, so
 * those values are normally already in the copy. OK repeats that hand-off and then asks the
 * fragment to refresh.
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
import ru.elvitra.android.models.WorkingTimeFilter;
import ru.elvitra.android.utils.HttpUtils;

@SuppressLint("ValidFragment")
public class WorkingTimeDialog extends OriginDialog {

    private View view;
    /**
     * Clicks edit a copy of filterFragment.selectedTimeFilters. OK hands the copy to the fragment,
     * so Cancel leaves the fragment's selection as it was.
     */
    private FilterFragment filterFragment;
    /**
     * Rebuilt on every onCreateView from the fragment's list.
     */
    private ArrayList<String> selectedTimeFilters;

    public WorkingTimeDialog(FilterFragment filterFragment) {
        this.filterFragment = filterFragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_working_time_layout, null);
        // Copied before the restore loop and initButtons' handlers, because toggleView reads this
        // list.
        selectedTimeFilters = new ArrayList<>(filterFragment.selectedTimeFilters);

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
                WorkingTimeFilter workingTimeFilter = new WorkingTimeFilter();
                // The fragment and the filter take the list those clicks produced.
                filterFragment.selectedTimeFilters = selectedTimeFilters;
                // The filter gets the same list object that was just assigned to the fragment
                // field.
                workingTimeFilter.setSelectedTimeFilters(selectedTimeFilters);
                filterFragment.selectedDialogFilters.setWorkingTimeFilter(workingTimeFilter);
                // Called after the filter is stored, so the refresh sees the new selection.
                filterFragment.updateWorkingTime();
            }
        });

        initButtons();

        // A restore passes isNeedRestore as true, so it only checks boxes; adding would duplicate
        // values the copy already holds.
        if(filterFragment.selectedDialogFilters.getWorkingTimeFilter() != null) {
            for (String selectedFilter : filterFragment.selectedDialogFilters.getWorkingTimeFilter().getSelectedTimeFilters()) {
                if(selectedFilter.equals(HttpUtils.VALUE_ALL_DAY)) toggleView(R.id.filterTime24Indicator, HttpUtils.VALUE_ALL_DAY, true);
                if(selectedFilter.equals(HttpUtils.VALUE_TILL_NIGHT)) toggleView(R.id.filterTimeMidnightIndicator, HttpUtils.VALUE_TILL_NIGHT, true);
                if(selectedFilter.equals(HttpUtils.VALUE_TILL_MORNING)) toggleView(R.id.filterTimeMorningIndicator, HttpUtils.VALUE_TILL_MORNING, true);
                if(selectedFilter.equals(HttpUtils.VALUE_TILL_TWO_HOURS)) toggleView(R.id.filterTime2HoursIndicator, HttpUtils.VALUE_TILL_TWO_HOURS, true);
            }
        }

        return view;
    }

    private void initButtons() {
        view.findViewById(R.id.filterTime24).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleView(R.id.filterTime24Indicator, HttpUtils.VALUE_ALL_DAY, false);
            }
        });
        view.findViewById(R.id.filterTimeMidnight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleView(R.id.filterTimeMidnightIndicator, HttpUtils.VALUE_TILL_NIGHT, false);
            }
        });
        view.findViewById(R.id.filterTimeMorning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleView(R.id.filterTimeMorningIndicator, HttpUtils.VALUE_TILL_MORNING, false);
            }
        });
        view.findViewById(R.id.filterTime2Hours).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleView(R.id.filterTime2HoursIndicator, HttpUtils.VALUE_TILL_TWO_HOURS, false);
            }
        });
    }

    /**
     * With isNeedRestore true, the box is forced to checked and the list is left alone. Otherwise
     * this is a plain toggle: if VALUE_ALL_DAY is present, tapping the 24-hour row removes it and
     * unchecks the box, and a second tap adds it back and checks it.
     */
    private void toggleView(int id, String value, boolean isNeedRestore)  {
        ImageView indicatorView = (ImageView) view.findViewById(id);
        if(isNeedRestore || !selectedTimeFilters.contains(value)) {
            if(!isNeedRestore) selectedTimeFilters.add(value);
            indicatorView.setImageResource(R.drawable.checkbox_checked);
        }
        else {
            selectedTimeFilters.remove(value);
            indicatorView.setImageResource(R.drawable.checkbox);
        }
    }
}
