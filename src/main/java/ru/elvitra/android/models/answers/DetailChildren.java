/*
 * Serializable summary of one place that DetailComplex uses for its parent and for each child. The
 * id comes from the JSON key _id, while name, rating, street, a database Category, a
 * DetailObjectOrigin.Section and a cover string are kept as read. Getters only return fields and
 * compute nothing.
 */
package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ru.elvitra.android.models.database.Category;

public class DetailChildren implements Serializable {
    @SerializedName("_id")
    private String id;
    private String name;
    private String rating;
    private String street;
    private Category category;
    private DetailObjectOrigin.Section section;
    private String cover;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRating() {
        return rating;
    }

    public String getStreet() {
        return street;
    }

    public Category getCategory() {
        return category;
    }

    public DetailObjectOrigin.Section getSection() {
        return section;
    }

    public String getCover() {
        return cover;
    }
}
