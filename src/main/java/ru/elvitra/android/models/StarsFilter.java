/*
 * Holds the chosen star values as strings. The list is null until set, and the getter returns the
 * same list it was given.
 */
package ru.elvitra.android.models;

import java.io.Serializable;
import java.util.ArrayList;

public class StarsFilter implements Serializable {
    private ArrayList<String> selectedStars;

    public ArrayList<String> getSelectedStars() {
        return selectedStars;
    }

    public void setSelectedStars(ArrayList<String> selectedStars) {
        this.selectedStars = selectedStars;
    }
}
