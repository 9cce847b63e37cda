/*
 * Request body whose only field, a bookmark id, is serialized under the JSON key "_id".
 */
package ru.elvitra.android.models.queries;

import com.google.gson.annotations.SerializedName;

public class BookmarkPost {
    @SerializedName("_id")
    private String id;

    public void setId(final String id) {
        this.id = id;
    }
}
