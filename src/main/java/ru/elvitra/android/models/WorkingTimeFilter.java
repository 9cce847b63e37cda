/*
 * Holds the chosen working-time options as strings. The list is null until set, and the getter
 * returns the very list passed to the setter.
 */
package ru.elvitra.android.models;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkingTimeFilter implements Serializable {
    private ArrayList<String> selectedTimeFilters;

    public ArrayList<String> getSelectedTimeFilters() {
        return selectedTimeFilters;
    }

    public void setSelectedTimeFilters(ArrayList<String> selectedTimeFilters) {
        this.selectedTimeFilters = selectedTimeFilters;
    }
}
