/*
 * Describes a city both as a server answer and as a row of the Cities table. Gson fills id from
 * _id along with the nested centroid. Latitude and longitude are plain columns, set through their
 * setters.
 */
package ru.elvitra.android.models;

import com.google.gson.annotations.SerializedName;

import garin.artemiy.sqlitesimple.library.annotations.Column;
import garin.artemiy.sqlitesimple.library.annotations.Table;

import java.io.Serializable;

/**
 * A city. Read from the server with its centroid, whose coordinates are copied into the
 * latitude and longitude columns before the row is stored.
 */
@Table(name = "Cities")
public class Agglomeration implements Serializable {
    /**
     * Name of the primary-key column, for queries that select one city by id.
     */
    public static final String COLUMN_ID = "cityId";

    @SerializedName("_id")
    @Column(isPrimaryKey = true, name = COLUMN_ID)
    private String id;

    @Column
    private String name;

    @Column
    private double latitude;

    @Column
    private double longitude;

    /**
     * Has no Column annotation, so it is not stored; it only carries the coordinates read from the
     * server.
     */
    private Centroid centroid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Centroid getCentroid() {
        return centroid;
    }

    public static class Centroid implements Serializable {
        private double lat;
        private double lon;

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }
}
