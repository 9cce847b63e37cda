/*
 * An amenity read from the server, with its id taken from _id, and stored as a row of the
 * Amenities table keyed by the id column.
 */
package ru.elvitra.android.models.database;

import com.google.gson.annotations.SerializedName;

import garin.artemiy.sqlitesimple.library.annotations.Column;
import garin.artemiy.sqlitesimple.library.annotations.Table;

import java.io.Serializable;

@Table(name = "Amenities")
public class Amenity implements Serializable {
    public static final String COLUMN_ID = "id";

    @SerializedName("_id")
    @Column(isPrimaryKey = true, name = COLUMN_ID)
    private String id;

    @Column
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
