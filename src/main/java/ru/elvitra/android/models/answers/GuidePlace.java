package ru.elvitra.android.models.answers;

/**
 * The place nested in a guide entry; only its category is read.
 */
public class GuidePlace {
    private ObjectCategory category;

    public ObjectCategory getCategory() {
        return category;
    }
}
