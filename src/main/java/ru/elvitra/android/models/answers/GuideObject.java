/*
 * Place entry inside a guide block, holding its own id (JSON key _id), a separate placeId, name,
 * address, city fields, metro stations, coordinates and a nested GuidePlace. DetailObject's
 * constructor turns one of these into a DetailObject from its placeId, name, lat, lon and
 * getCategory.
 */
package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class GuideObject implements Serializable {
    @SerializedName("_id")
    private String id;
    private String name;
    private String address;
    private String cityName;
    private String cityTypeShortName;
    private ArrayList<DetailObjectOrigin.MetroStation> metroStations;
    private double lat;
    private double lon;
    private String placeId;
    private GuidePlace place;

    public GuidePlace getPlace() {
        return place;
    }

    /**
     * Reads place, then its category, then the id. If place or category is null, the exception is
     * caught and a new random UUID string is returned, different on each call. A category whose id
     * is null still returns null.
     */
    public String getCategory(){
        try {
            return place.getCategory().getId();
        }catch (Exception error){
            return UUID.randomUUID().toString();
        }

    }

    public String getPlaceId() {
        return placeId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityTypeShortName() {
        return cityTypeShortName;
    }

    public ArrayList<DetailObjectOrigin.MetroStation> getMetroStations() {
        return metroStations;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
