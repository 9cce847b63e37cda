/*
 * A chain of places as the server describes it: the id from _id, a name, the number of its places,
 * and price and rating kept as the server's text.
 */
package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A chain of places, with the number of its places.
 */
public class Net implements Serializable {
    @SerializedName("_id")
    private String id;
    private String name;
    private int count;
    private String price;
    private String rating;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getPrice() {
        return price;
    }

    public String getRating() {
        return rating;
    }
}
