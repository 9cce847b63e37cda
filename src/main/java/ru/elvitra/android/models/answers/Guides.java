/*
 * Response wrapper holding a list of database Guide entries, returned as stored.
 */
package ru.elvitra.android.models.answers;

import java.util.List;

import ru.elvitra.android.models.database.Guide;

public class Guides {
    private List<Guide> guides;

    public List<Guide> getGuides() {
        return guides;
    }
}
