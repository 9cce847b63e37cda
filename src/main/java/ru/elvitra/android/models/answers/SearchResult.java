package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Search suggestions: categories, then places, both as Category.
 */
public class SearchResult {
    private List<Category> categories;
    private List<Category> places;

    public List<Category> getCategories() {
        return categories;
    }

    public List<Category> getPlaces() {
        return places;
    }

    /**
     * A suggested category (with the list query it stands for) or place (with its address and
     * coordinates). matches holds the [start, end] ranges of the query in the name.
     */
    public static class Category implements Serializable {
        @SerializedName("_id")
        private String id;
        private String name;
        private Map<String, String> query;
        private List<List<Integer>> matches;
        private String address;
        private double latitude;
        private double longitude;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public Map<String, String> getQuery() {
            return query;
        }

        public List<List<Integer>> getMatches() {
            return matches;
        }

        public String getAddress() {
            return address;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
