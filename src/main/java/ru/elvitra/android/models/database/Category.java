/*
 * Holds one category that Gson fills from JSON, where the "_id" key becomes id, and that is stored
 * in the Categories table with id as its primary key.
 */
package ru.elvitra.android.models.database;

import com.google.gson.annotations.SerializedName;

import garin.artemiy.sqlitesimple.library.annotations.Column;
import garin.artemiy.sqlitesimple.library.annotations.Table;

import java.io.Serializable;
import ru.elvitra.android.utils.Constants;

@Table(name = "Categories")
public class Category implements Serializable {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";

    @SerializedName("_id")
    @Column(isPrimaryKey = true, name = COLUMN_ID)
    private String id;

    @Column(name = COLUMN_NAME)
    private String name;

    /**
     * Splits id on Constants.SECTION_SPLIT, which String.split reads as a regular expression, and
     * returns the first piece; an id without the separator comes back whole.
     */
    public String getSectionId() { return id.split(Constants.SECTION_SPLIT)[0]; }
    public String getName() {
        return name;
    }
    public String getId() {
        return id;
    }
}
