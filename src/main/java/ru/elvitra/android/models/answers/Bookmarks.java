/*
 * Response wrapper holding a list of SectionItem bookmarks, returned as stored.
 */
package ru.elvitra.android.models.answers;

import java.util.List;

public class Bookmarks {
    private List<SectionItem> bookmarks;

    public List<SectionItem> getBookmarks() {
        return bookmarks;
    }
}
