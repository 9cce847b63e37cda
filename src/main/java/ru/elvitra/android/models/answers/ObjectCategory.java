/*
 * Category reference with only an id, read from the JSON key _id and returned by
 * GuideObject.getCategory.
 */
package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ObjectCategory implements Serializable {
    @SerializedName("_id")
    private String id;

    public String getId() {
        return id;
    }
}
