/*
 * Holds one metro station that Gson fills from JSON and that is stored in the Metros table, keyed
 * by id.
 */
package ru.elvitra.android.models.database;

import com.google.gson.annotations.SerializedName;

import garin.artemiy.sqlitesimple.library.annotations.Column;
import garin.artemiy.sqlitesimple.library.annotations.Table;

@Table(name = "Metros")
public class Metro {
    public static final String COLUMN_ID = "id";

    @SerializedName("_id")
    @Column(name = COLUMN_ID, isPrimaryKey = true)
    private String id;

    @Column
    private String name;

    @Column
    private String color;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        // A color held as the four-letter text "null" is returned as a real null, so callers only
        // ever see a null, never that text.
        return color.equals("null") ? null : color;
    }
}
