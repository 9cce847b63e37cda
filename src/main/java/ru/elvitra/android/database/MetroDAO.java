package ru.elvitra.android.database;

import android.content.Context;

import garin.artemiy.sqlitesimple.library.SQLiteSimpleDAO;

import ru.elvitra.android.models.database.Metro;

/**
 * Maps Metro rows in the shared data.sqlite database file.
 */
public class MetroDAO extends SQLiteSimpleDAO<Metro> {

    public MetroDAO(Context context) {
        super(Metro.class, context, "data.sqlite");
    }

}
