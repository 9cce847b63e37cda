/*
 * Turns the filter description of a SectionObject into the filters that can be offered, with one
 * enabled flag per kind and a running count of usable filters. The constructor checks the seven
 * list-based kinds in turn, then prices, then the only-new option. removeEmptyElements trims each
 * list and takes the count back down when nothing usable is left. A null SectionObject or a null
 * filter block leaves every flag false, every list null and the count at 0. After construction,
 * state changes only through the list references the getters return.
 */
package ru.elvitra.android.models;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.elvitra.android.models.answers.SectionObject;
import ru.elvitra.android.models.answers.SpecificItem;

public class Filters implements Serializable {
    /**
     * Set when the source filter has a non-empty list, and stays true even if trimming later
     * leaves schedule null; the same holds for the other six list flags.
     */
    private boolean isScheduleEnabled;
    private boolean isAmenityEnabled;
    private boolean isCategoryEnabled;
    private boolean isCuisineEnabled;
    private boolean isMetroEnabled;
    private boolean isDistrictEnabled;
    private boolean isHotelStarsEnabled;
    private boolean isPricesEnabled;
    /**
     * Number of filters with usable data, from 0 to 9: each of the seven lists, prices and
     * only-new adds one, and a list that ends up empty after trimming takes its one back. Example:
     * a schedule whose items all have quantity 0, plus a usable cuisine list, gives 1.
     */
    private int enableFiltersCount;

    private ArrayList<SpecificItem> schedule;
    private ArrayList<SpecificItem> amenity;
    private ArrayList<SpecificItem> category;
    private ArrayList<SpecificItem> cuisine;
    private ArrayList<SpecificItem> metroStation;
    private ArrayList<SpecificItem> district;
    private ArrayList<SpecificItem> hotelStars;

    /**
     * Copied as is from the source with no trimming, and only when its scale list is non-empty;
     * otherwise null.
     */
    private SectionObject.Filter prices;
    /**
     * True when the source only-new entry has a non-empty name; it adds to the count but keeps no
     * data of its own.
     */
    private boolean isOnlyNewEnabled;

    public Filters(SectionObject sectionObject) {
        // These two null checks guard every branch below, since each branch calls getFilters()
        // again and dereferences the result.
        if (sectionObject != null && sectionObject.getFilters() != null) {
            /**
             * schedule
             */
            if (sectionObject.getFilters().getSchedule() != null
                    && sectionObject.getFilters().getSchedule().getSpecific() != null
                    && sectionObject.getFilters().getSchedule().getSpecific().size() != 0) {
                isScheduleEnabled = true;
            }
            // The count is raised before trimming so that removeEmptyElements can undo it, which
            // makes an all-empty list net zero.
            if (isScheduleEnabled) {
                enableFiltersCount++;
                // Example: items with quantities 2, 0 and 5 give a two-item list, and the count
                // keeps its increment.
                schedule = removeEmptyElements(sectionObject.getFilters().getSchedule().getSpecific());
            }

            /**
             * amenity
             */
            if (sectionObject.getFilters().getAmenity() != null
                    && sectionObject.getFilters().getAmenity().getSpecific() != null
                    && sectionObject.getFilters().getAmenity().getSpecific().size() != 0) {
                isAmenityEnabled = true;
            }
            if (isAmenityEnabled) {
                enableFiltersCount++;
                amenity = removeEmptyElements(sectionObject.getFilters().getAmenity().getSpecific());
            }

            /**
             * category
             */
            if (sectionObject.getFilters().getCategory() != null
                    && sectionObject.getFilters().getCategory().getSpecific() != null
                    && sectionObject.getFilters().getCategory().getSpecific().size() != 0) {
                isCategoryEnabled = true;
            }
            if (isCategoryEnabled) {
                enableFiltersCount++;
                category = removeEmptyElements(sectionObject.getFilters().getCategory().getSpecific());
            }

            /**
             * cuisine
             */
            if (sectionObject.getFilters().getCuisine() != null
                    && sectionObject.getFilters().getCuisine().getSpecific() != null
                    && sectionObject.getFilters().getCuisine().getSpecific().size() != 0) {
                isCuisineEnabled = true;
            }
            if (isCuisineEnabled) {
                enableFiltersCount++;
                cuisine = removeEmptyElements(sectionObject.getFilters().getCuisine().getSpecific());
            }

            /**
             * metroStation
             */
            if (sectionObject.getFilters().getMetroStation() != null
                    && sectionObject.getFilters().getMetroStation().getSpecific() != null
                    && sectionObject.getFilters().getMetroStation().getSpecific().size() != 0) {
                isMetroEnabled = true;
            }
            if (isMetroEnabled) {
                enableFiltersCount++;
                metroStation = removeEmptyElements(sectionObject.getFilters().getMetroStation().getSpecific());
            }

            /**
             * district
             */
            if (sectionObject.getFilters().getDistrict() != null
                    && sectionObject.getFilters().getDistrict().getSpecific() != null
                    && sectionObject.getFilters().getDistrict().getSpecific().size() != 0) {
                isDistrictEnabled = true;
            }
            if (isDistrictEnabled) {
                enableFiltersCount++;
                district = removeEmptyElements(sectionObject.getFilters().getDistrict().getSpecific());
            }

            /**
             * hotelStars
             */
            if (sectionObject.getFilters().getHotelStars() != null
                    && sectionObject.getFilters().getHotelStars().getSpecific() != null
                    && sectionObject.getFilters().getHotelStars().getSpecific().size() != 0) {
                isHotelStarsEnabled = true;
            }
            if (isHotelStarsEnabled) {
                enableFiltersCount++;
                hotelStars = removeEmptyElements(sectionObject.getFilters().getHotelStars().getSpecific());
            }

            /**
             * prices
             */
            if (sectionObject.getFilters().getPrices() != null
                    && sectionObject.getFilters().getPrices().getScale() != null
                    && sectionObject.getFilters().getPrices().getScale().size() != 0) {
                isPricesEnabled = true;
            }
            // Prices are enabled and counted from the scale alone, and the stored object keeps all
            // of its scale entries.
            if (isPricesEnabled) {
                enableFiltersCount++;
                prices = sectionObject.getFilters().getPrices();
            }

            /**
             * onlyNew
             */
            if (sectionObject.getFilters().getOnlyNew() != null
                    && !TextUtils.isEmpty(sectionObject.getFilters().getOnlyNew().getName())) {
                // TextUtils.isEmpty treats a null name and a zero-length name alike, so either one
                // leaves the option off.
                isOnlyNewEnabled = true;
            }
            if (isOnlyNewEnabled) {
                enableFiltersCount++;
            }
        }
    }

    /**
     * Copies the items whose quantity is not 0 into a new list in their original order, leaving
     * the source list unchanged. It returns null and decrements enableFiltersCount when the input
     * is null or every item has quantity 0, so the caller must already have counted the filter. A
     * null element would throw on getQuantity.
     */
    private ArrayList<SpecificItem> removeEmptyElements(List<SpecificItem> list) {
        ArrayList<SpecificItem> arrayList = null;
        if (list == null) {
            enableFiltersCount--;
        } else {
            arrayList = new ArrayList<>();
            for (SpecificItem specificItem:list) {
                if (specificItem.getQuantity() != 0) {
                    arrayList.add(specificItem);
                }
            }
            if (arrayList.size() == 0) {
                arrayList = null;
                enableFiltersCount--;
            }
        }
        return arrayList;
    }

    public boolean isScheduleEnabled() {
        return isScheduleEnabled;
    }

    public boolean isAmenityEnabled() {
        return isAmenityEnabled;
    }

    public boolean isCategoryEnabled() {
        return isCategoryEnabled;
    }

    public boolean isCuisineEnabled() {
        return isCuisineEnabled;
    }

    public boolean isMetroEnabled() {
        return isMetroEnabled;
    }

    public boolean isDistrictEnabled() {
        return isDistrictEnabled;
    }

    public boolean isHotelStarsEnabled() {
        return isHotelStarsEnabled;
    }

    public boolean isPricesEnabled() {
        return isPricesEnabled;
    }

    public int getEnableFiltersCount() {
        return enableFiltersCount;
    }

    /**
     * Returns the stored list itself, not a copy, so the caller's changes show up here. It is null
     * when the schedule filter is off or was trimmed to nothing, and the same holds for the other
     * list getters.
     */
    public List<SpecificItem> getSchedule() {
        return schedule;
    }

    public List<SpecificItem> getAmenity() {
        return amenity;
    }

    public List<SpecificItem> getCategory() {
        return category;
    }

    public List<SpecificItem> getCuisine() {
        return cuisine;
    }

    public List<SpecificItem> getMetroStation() {
        return metroStation;
    }

    public List<SpecificItem> getDistrict() {
        return district;
    }

    public List<SpecificItem> getHotelStars() {
        return hotelStars;
    }

    public SectionObject.Filter getPrices() {
        return prices;
    }

    public boolean isNewFilterEnabled() {
        return isOnlyNewEnabled;
    }
}
