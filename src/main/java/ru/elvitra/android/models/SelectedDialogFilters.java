/*
 * Groups the selected price, working-time and star filters into one Serializable object. Each part
 * is null until its setter is called, and the getters return the stored objects themselves.
 */
package ru.elvitra.android.models;

import java.io.Serializable;

public class SelectedDialogFilters implements Serializable {
    private PriceFilter priceFilter;
    private WorkingTimeFilter workingTimeFilter;
    private StarsFilter starsFilter;

    public PriceFilter getPriceFilter() {
        return priceFilter;
    }

    public void setPriceFilter(PriceFilter priceFilter) {
        this.priceFilter = priceFilter;
    }

    public WorkingTimeFilter getWorkingTimeFilter() {
        return workingTimeFilter;
    }

    public void setWorkingTimeFilter(WorkingTimeFilter workingTimeFilter) {
        this.workingTimeFilter = workingTimeFilter;
    }

    public StarsFilter getStarsFilter() {
        return starsFilter;
    }

    public void setStarsFilter(StarsFilter starsFilter) {
        this.starsFilter = starsFilter;
    }
}
