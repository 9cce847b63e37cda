package ru.elvitra.android.database;

import android.content.Context;

import garin.artemiy.sqlitesimple.library.SQLiteSimpleDAO;

import ru.elvitra.android.models.database.Kitchen;

/**
 * Maps Kitchen rows in the shared data.sqlite database file.
 */
public class KitchensDAO extends SQLiteSimpleDAO<Kitchen> {

    public KitchensDAO(Context context) {
        super(Kitchen.class, context, "data.sqlite");
    }

}
