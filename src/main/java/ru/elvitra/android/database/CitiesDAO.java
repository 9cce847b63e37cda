package ru.elvitra.android.database;

import android.content.Context;

import garin.artemiy.sqlitesimple.library.SQLiteSimpleDAO;

import ru.elvitra.android.models.Agglomeration;

/**
 * Maps Agglomeration rows in the shared data.sqlite database file.
 */
public class CitiesDAO extends SQLiteSimpleDAO<Agglomeration> {

    public CitiesDAO(Context context) {
        super(Agglomeration.class, context, "data.sqlite");
    }

}
