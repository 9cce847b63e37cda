/*
 * Full place model built on DetailObjectOrigin, adding metro stations, category names, amenities,
 * contacts, cuisines, prioritized categories, working times, a remaining schedule text, a complex,
 * a review count, a readable id, a city brief and external objects. Instances come either from
 * JSON through Gson or from a GuideObject through the constructor. Every getter returns its field
 * itself, so any list handed out is this object's own list.
 */
package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DetailObject extends DetailObjectOrigin implements Serializable {

    private List<DetailObjectOrigin.MetroStation> metroStations;
    private List<String> categories;
    private List<String> amenities;
    private List<DetailObjectContact> contacts;
    private List<String> cuisines;
    @SerializedName("complex")
    private DetailComplex complex;
    private List<DetailObjectOrigin.Category> categoriesWithPriority;
    private List<DetailObjectOrigin.WorkingTime> scheduleWorking;
    private String remainingSchedule;
    private int reviewCount;
    private String readableId;
    private String cityBrief;
    private List<ExternalObject> externalObjects;

    public String getReadableId() {
        return readableId;
    }

    /**
     * Maps a guide entry onto the base fields. The entry's placeId, not its own id, becomes this
     * id, and its category string goes through setCategory, which creates a SearchResult.Category
     * because none exists yet. The fields this class adds keep Java defaults, such as null lists
     * and a zero reviewCount.
     */
    public DetailObject(GuideObject object){
        setId(object.getPlaceId());
        setName(object.getName());
        setLat(object.getLat());
        setLon(object.getLon());
        setCategory(object.getCategory());
    }

    public List<DetailObjectOrigin.MetroStation> getMetroStations() {
        return metroStations;
    }

    public List<String> getCategories() {
        return categories;
    }

    public List<String> getAmenities() {
        return amenities;
    }

    public List<DetailObjectContact> getContacts() {
        return contacts;
    }

    public List<String> getCuisines() {
        return cuisines;
    }

    public DetailComplex getComplex() {
        return complex;
    }

    public List<DetailObjectOrigin.Category> getCategoriesWithPriority() {
        return categoriesWithPriority;
    }

    public List<DetailObjectOrigin.WorkingTime> getScheduleWorking() {
        return scheduleWorking;
    }

    public String getRemainingSchedule() {
        return remainingSchedule;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public String getCityBrief() {
        return cityBrief;
    }

    public List<ExternalObject> getExternalObjects() {
        return externalObjects;
    }
}
