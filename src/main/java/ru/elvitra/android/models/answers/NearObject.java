package ru.elvitra.android.models.answers;

import java.util.List;

/**
 * The places near a place.
 */
public class NearObject {
    private List<DetailObjectOrigin> items;

    public List<DetailObjectOrigin> getItems() {
        return items;
    }
}
