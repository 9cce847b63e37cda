/*
 * Id and name of a guide, read by Gson with the id taken from the JSON field _id.
 */
package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The guide a block belongs to.
 */
public class GuideName implements Serializable {
    @SerializedName("_id")
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
