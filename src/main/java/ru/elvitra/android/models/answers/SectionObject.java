/*
 * Page of section results, where Gson reads the item list, the available filters, and total and
 * per-page counts. Filters groups one Filter per kind, and each Filter carries a name, a list of
 * SpecificItem choices and an integer scale. Setters on SectionObject, Filters and Filter let
 * callers replace the filters, the category filter or a filter's choices after parsing.
 */
package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SectionObject {
    /**
     * Filled from the JSON key items.
     */
    @SerializedName("items")
    private List<SectionItem> sectionItems;
    private Filters filters;
    /**
     * Both counts stay strings, and nothing here parses them.
     */
    private String totalCount;
    private String countOnPage;

    public void setFilters(Filters filters) {
        this.filters = filters;
    }

    public List<SectionItem> getSectionItems() {
        return sectionItems;
    }

    public Filters getFilters() {
        return filters;
    }

    public String getCountOnPage() {
        return countOnPage;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public class Filters implements Serializable {
        /**
         * Filled from the JSON key price.
         */
        @SerializedName("price")
        private Filter prices;
        private Filter hotelStars;
        private Filter amenity;
        private Filter district;
        private Filter metroStation;
        private Filter cuisine;
        private Filter category;
        private Filter schedule;
        private Filter onlyNew;

        public Filter getSchedule() {
            return schedule;
        }

        public Filter getAmenity() {
            return amenity;
        }

        public Filter getCategory() {
            return category;
        }

        public Filter getCuisine() {
            return cuisine;
        }

        public Filter getMetroStation() {
            return metroStation;
        }

        public Filter getDistrict() {
            return district;
        }

        public Filter getHotelStars() {
            return hotelStars;
        }

        public Filter getPrices() {
            return prices;
        }

        public Filter getOnlyNew() {
            return onlyNew;
        }

        public void setCategory(Filter category) {
            this.category = category;
        }
    }

    public class Filter implements Serializable {
        private String name;
        private ArrayList<SpecificItem> specific;

        public String getName() {
            return name;
        }

        /**
         * Returns the stored list itself, so changes made through it alter this filter.
         */
        public List<SpecificItem> getSpecific() {
            return specific;
        }

        @SuppressWarnings("unused")
        public List<Integer> getScale() {
            return scale;
        }

        public void setSpecific(ArrayList<SpecificItem> specific) {
            this.specific = specific;
        }

        private ArrayList<Integer> scale;
    }
}
