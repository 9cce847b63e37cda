/*
 * Base place model that Gson fills from JSON with address, texts, rating, coordinates, category,
 * section, prices, images, guide blocks and more; DetailObject extends it. Setters for id, name,
 * lat, lon and category let DetailObject's GuideObject constructor build an instance without JSON.
 * Nested classes describe list elements used here and in DetailObject.
 */
package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import ru.elvitra.android.utils.Constants;

public class DetailObjectOrigin implements Serializable {

    private String address;
    private String description;
    private String intro;
    private String cover;
    private String rating;
    @SerializedName("_id")
    private String id;
    private String name;
    /**
     * Typed as SearchResult.Category; setCategory creates one when this field is empty.
     */
    private SearchResult.Category category;
    private double lat;
    private double lon;
    private boolean aroundTheClock;
    private Section section;
    private double distanceInMeters;
    private boolean free;
    private String price;
    private int ratingCount;
    private ReviewsResult.Review topReview;
    private int hotelStars;
    private List<String> images;
    private ArrayList<GuideBlock> guideBlocks;
    private List<DetailObjectPrice> prices;


    public String getDescription() {
        return description;
    }

    public String getIntro() {
        return intro;
    }

    public String getRating() {
        return rating;
    }

    public boolean isAroundTheClock() {
        return aroundTheClock;
    }

    public String getAddress() {
        return address;
    }

    public List<DetailObjectPrice> getPrices() {
        return prices;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the part of id before the first match of Constants.SECTION_SPLIT, which String.split
     * reads as a regular expression. An id with no match comes back whole.
     */
    public String getCleanId() {
        return id.split(Constants.SECTION_SPLIT)[0];
    }

    /**
     * Applies the same cut as Section.getSectionId to section's id, reading the nested class's
     * private field directly, which Java allows inside the outer class.
     */
    public String getSectionId() {
        return section.id.split(Constants.SECTION_SPLIT)[0];
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public String getName() {
        return name;
    }

    public List<String> getImages() {
        return images;
    }

    public SearchResult.Category getCategory() {
        return category;
    }

    /**
     * Sets only the id. An existing category object is reused and keeps its other values, and a
     * new SearchResult.Category is created only when none exists.
     */
    public void setCategory(String category) {
        if (this.category == null) {
            this.category = new SearchResult.Category();
        }
        this.category.setId(category);
    }

    public boolean isFree() {
        return free;
    }

    public String getPrice() {
        return price;
    }

    public String getCover() {
        return cover;
    }

    public Section getSection() {
        return section;
    }

    /**
     * Parses rating and rounds half up with Math.round, so "3.5" gives 4 and "3.49" gives 3. A
     * null or non-numeric rating throws inside the try, and the method returns 0.
     */
    public long getRatingInt() {
        long result = 0;
        try {
            result = Math.round(Double.parseDouble(this.rating));
        } catch (Exception error) {
        }
        return result;
    }

    public double getDistanceInMeters() {
        return distanceInMeters;
    }

    public int getHotelStars() {
        return hotelStars;
    }

    public ReviewsResult.Review getTopReview() {
        return topReview;
    }
    /**
     * A category id paired with an integer priority; this is the element type of DetailObject's
     * categoriesWithPriority.
     */
    public class Category implements Serializable{
        private String categoryId;
        private int priority;

        public String getCategoryId() {
            return categoryId;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * Integer from and to times with a list of integer days; this is the element type of
     * DetailObject's scheduleWorking.
     */
    public class WorkingTime implements Serializable{
        private int timeFrom;
        private int timeTo;
        private List<Integer> days;

        public int getTimeFrom() {
            return timeFrom;
        }

        public int getTimeTo() {
            return timeTo;
        }

        public List<Integer> getDays() {
            return days;
        }
    }

    public class MetroStation implements Serializable{
        private String name;
        private String color;

        public String getName() {
            return name;
        }

        public String getColor() {
            return color;
        }
    }

    /**
     * Static section reference whose id comes from the JSON key _id; its setters let callers build
     * one outside Gson.
     */
    public static class Section implements Serializable {
        @SerializedName("_id")
        private String id;
        private String name;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getSectionId() {
            return id.split(Constants.SECTION_SPLIT)[0];
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name){
            this.name = name;
        }
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<GuideBlock> getGuideBlocks() {
        return guideBlocks;
    }
}
