/*
 * Gives typed access to stored Guide records in the shared app database through the SQLiteSimple
 * generic DAO, adding no queries.
 */
package ru.elvitra.android.database;

import android.content.Context;

import garin.artemiy.sqlitesimple.library.SQLiteSimpleDAO;

import ru.elvitra.android.models.database.Guide;
import ru.elvitra.android.utils.Constants;

public class GuidesDAO extends SQLiteSimpleDAO<Guide> {

    public GuidesDAO(Context context) {
        super(Guide.class, context, Constants.DATABASE);
    }

}
