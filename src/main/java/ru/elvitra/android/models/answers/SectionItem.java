/*
 * List entry for one place, used by section results, bookmarks and timeline items. Gson reads it,
 * and callers then set per-item state flags on it. Display values are derived on read:
 * getCategoryName falls back from the supplied name to the Category's name, getRating cuts the
 * rating string and getRatingInt rounds it to a long.
 */
package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ru.elvitra.android.models.database.Category;

public class SectionItem implements Serializable {

    @SerializedName("_id")
    private String id;
    private String address;
    private String name;
    private String cover;
    /**
     * Filled from the JSON key mainCategoryName; getCategoryName checks it first.
     */
    @SerializedName("mainCategoryName")
    private String categoryName;
    /**
     * Kept as a string here, while DetailObjectOrigin stores free as a boolean.
     */
    private String free;
    private String rating;
    private int hotelStars;
    private double lat;
    private double lon;
    private String price;
    private int ratingCount;
    /**
     * This flag and the other is-prefixed booleans below have setters and hold per-item state that
     * callers change after parsing.
     */
    private boolean isAnimationShowed;
    private Category category;
    private boolean isNoPhoto;
    private Category section;
    private Net net;

    public boolean isDistanceLabelPlacesBelow() {
        return isDistanceLabelPlacesBelow;
    }

    private boolean isDistanceLabelPlacesBelow;
    private boolean isNearChecked;

    public boolean isNearChecked() {
        return isNearChecked;
    }

    public void setNearChecked(boolean nearChecked) {
        isNearChecked = nearChecked;
    }

    private boolean isHidedNetObject;

    private boolean isParamsDefined;

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getCategoryName() {
        // A categoryName of "Cafe" wins even when category is set. With categoryName null and a
        // category named "Bar", it returns "Bar"; with both null, it returns null.
        if (categoryName != null) {
            return categoryName;
        }else if (category != null){
            return category.getName();
        }else {
            return null;
        }
    }

    public String getFree() {
        return free;
    }

    /**
     * Cuts the string to its first RATING_MAX_LENGTH (3) characters, so "4.567" becomes "4.5",
     * while "4.5" or anything shorter comes back unchanged.
     */
    public String getRating() {
        String result = this.rating;
        if (this.rating.length() > RATING_MAX_LENGTH) {
            result = this.rating.substring(0, RATING_MAX_LENGTH);
        }
        return result;
    }

    /**
     * Parses rating and rounds half up, so "4.5" gives 5 and "4.4" gives 4. Any failure, including
     * a null or non-numeric rating, is swallowed and leaves 0.
     */
    public long getRatingInt() {
        long result = 0;
        try {
            result = Math.round(Double.parseDouble(this.rating));
        }catch (Exception error){
        }
        return result;
    }

    public int getHotelStars() {
        return hotelStars;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getPrice() {
        return price;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    public boolean isAnimationShowed() {
        return isAnimationShowed;
    }

    public void setAnimationShowed(boolean animationShowed) {
        isAnimationShowed = animationShowed;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isNoPhoto() {
        return isNoPhoto;
    }

    public void setNoPhoto(boolean noPhoto) {
        isNoPhoto = noPhoto;
    }

    public Category getSection() {
        return section;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isHidedNetObject() {
        return isHidedNetObject;
    }

    public Net getNet() {
        return net;
    }

    public void setHidedNetObject(boolean hidedNetObject) {
        isHidedNetObject = hidedNetObject;
    }

    public void setDistanceLabelPlacesBelow(boolean distanceLabelPlacesBelow) {
        isDistanceLabelPlacesBelow = distanceLabelPlacesBelow;
    }

    public boolean isParamsDefined() {
        return isParamsDefined;
    }

    public void setParamsDefined(boolean paramsDefined) {
        isParamsDefined = paramsDefined;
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

    /**
     * Static, so Gson does not read or write it as a field.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public static final int RATING_MAX_LENGTH = 3;
}
