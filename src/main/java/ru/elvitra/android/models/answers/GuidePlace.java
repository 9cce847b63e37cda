/*
 * Nested place data of a guide entry, holding only an ObjectCategory, which
 * GuideObject.getCategory reads.
 */
package ru.elvitra.android.models.answers;

import java.io.Serializable;

public class GuidePlace implements Serializable {
    private ObjectCategory category;

    public ObjectCategory getCategory() {
        return category;
    }
}
