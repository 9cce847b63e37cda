package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

/**
 * Category reference that carries only its id, read from the JSON key _id.
 */
public class ObjectCategory {
    @SerializedName("_id")
    private String id;

    public String getId() {
        return id;
    }
}
