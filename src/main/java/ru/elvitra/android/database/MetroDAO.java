/*
 * Gives typed access to stored Metro records in the shared app database through the SQLiteSimple
 * generic DAO, adding no queries.
 */
package ru.elvitra.android.database;

import android.content.Context;

import garin.artemiy.sqlitesimple.library.SQLiteSimpleDAO;

import ru.elvitra.android.models.database.Metro;
import ru.elvitra.android.utils.Constants;

public class MetroDAO extends SQLiteSimpleDAO<Metro> {

    public MetroDAO(Context context) {
        super(Metro.class, context, Constants.DATABASE);
    }

}
