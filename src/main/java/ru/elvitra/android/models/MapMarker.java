/*
 * Wraps either a SectionItem or a DetailObjectOrigin as a map marker, copying its id, category id
 * and coordinates. It keeps the source object so that markers can be sorted by that object's
 * rating. Each constructor hands off to sectionItemLogic or detailObjectLogic, which fill the same
 * fields. The collision constructor also records how many items share the marker.
 */
package ru.elvitra.android.models;

import ru.elvitra.android.models.answers.DetailObjectOrigin;
import ru.elvitra.android.models.answers.SectionItem;

public class MapMarker implements Comparable<MapMarker> {
    private String id;
    private double lat;
    private double lon;
    private String categoryId;
    /**
     * Boxed, so it can be null, as it always is for collision markers; unboxing a null value
     * throws a NullPointerException.
     */
    private Boolean isSelected;
    private Object objectToSave;
    /**
     * Stays 0 unless the marker is built through the collision constructor.
     */
    private int collisionCount;

    /**
     * Chooses how to fill the fields by runtime type. An object of neither type leaves id and
     * category id null, the coordinates at 0 and isSelected null.
     */
    public MapMarker(Object object, Boolean isSelected) {
        if (object instanceof SectionItem) {
            sectionItemLogic((SectionItem) object, isSelected);
        } else if (object instanceof DetailObjectOrigin) {
            detailObjectLogic((DetailObjectOrigin) object, isSelected);
        }
    }

    /**
     * Takes a primitive flag, so isSelected is never null for markers built here.
     */
    public MapMarker(SectionItem sectionItem, boolean isSelected) {
        sectionItemLogic(sectionItem, isSelected);
    }

    /**
     * конструктор для объектов collision
     * @param sectionItem
     */
    public MapMarker(SectionItem sectionItem, int collisionCount) {
        sectionItemLogic(sectionItem, null);
        this.collisionCount = collisionCount;
    }

    private void sectionItemLogic(SectionItem sectionItem, Boolean isSelected) {
        objectToSave = sectionItem;
        id = sectionItem.getId();
        // The category id stays null when the source has no category.
        if (sectionItem.getCategory() != null) {
            categoryId = sectionItem.getCategory().getId();
        }
        lat = sectionItem.getLat();
        lon = sectionItem.getLon();
        this.isSelected = isSelected;
    }

    public MapMarker(DetailObjectOrigin detailObject, Boolean isSelected) {
        detailObjectLogic(detailObject, isSelected);
    }

    private void detailObjectLogic(DetailObjectOrigin detailObject, Boolean isSelected) {
        objectToSave = detailObject;
        id = detailObject.getId();
        if (detailObject.getCategory() != null) {
            categoryId = detailObject.getCategory().getId();
        }
        lat = detailObject.getLat();
        lon = detailObject.getLon();
        this.isSelected = isSelected;
    }

    public Boolean isSelected() {
        return isSelected;
    }

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns a SectionItem or a DetailObjectOrigin, or null when the Object constructor received
     * another type.
     */
    public Object getObjectToSave() {
        return objectToSave;
    }

    public int getCollisionCount() {
        return collisionCount;
    }

    /**
     * упорядочивание маркеров по убыванию рейтинга
     */
    @Override
    public int compareTo(MapMarker another) {
        // Orders by descending rating as another's rating minus this one's. Example: this 3,
        // another 5 gives 2, so this sorts after. Each side's rating is read by its own type.
        return (int) (getRatingInt(another.objectToSave) - getRatingInt(objectToSave));
    }

    /** A source of neither type rates 0. */
    private static long getRatingInt(Object object) {
        long result = 0;
        if (object instanceof SectionItem) {
            result = ((SectionItem) object).getRatingInt();
        } else if (object instanceof DetailObjectOrigin) {
            result = ((DetailObjectOrigin) object).getRatingInt();
        }
        return result;
    }
}
