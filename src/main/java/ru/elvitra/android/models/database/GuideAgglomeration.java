/*
 * A row linking one guide id to one city id. Because both columns are key columns, one guide can
 * list many cities and each guide-city pair is stored only once.
 */
package ru.elvitra.android.models.database;

import garin.artemiy.sqlitesimple.library.annotations.Column;
import garin.artemiy.sqlitesimple.library.annotations.Table;

import java.io.Serializable;

/**
 * Links a guide to a city; the pair is the key.
 */
@Table
public class GuideAgglomeration implements Serializable {
    @Column(isPrimaryKey = true)
    private String guideId;

    @Column(isPrimaryKey = true)
    private String agglomerationId;

    public void setGuideId(String guideId) {
        this.guideId = guideId;
    }

    public String getAgglomerationId() {
        return agglomerationId;
    }

    public void setAgglomerationId(String agglomerationId) {
        this.agglomerationId = agglomerationId;
    }
}
