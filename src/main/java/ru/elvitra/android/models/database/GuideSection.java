package ru.elvitra.android.models.database;

import garin.artemiy.sqlitesimple.library.annotations.Column;
import garin.artemiy.sqlitesimple.library.annotations.Table;

import java.io.Serializable;

/**
 * A section of a guide; the guide and section ids together are the key. Sections are equal by
 * section id, so the sections of all guides can be listed once each.
 */
@Table
public class GuideSection implements Serializable {
    @Column(isPrimaryKey = true)
    private String guideId;

    @Column(isPrimaryKey = true)
    private String id;

    @Column
    private String name;

    public void setGuideId(String guideId) {
        this.guideId = guideId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GuideSection && String.valueOf(id).equals(String.valueOf(((GuideSection) o).id));
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }
}
