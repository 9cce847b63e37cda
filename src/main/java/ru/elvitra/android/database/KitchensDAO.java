/*
 * Gives typed access to stored Kitchen records in the shared app database through the SQLiteSimple
 * generic DAO, adding no queries.
 */
package ru.elvitra.android.database;

import android.content.Context;

import garin.artemiy.sqlitesimple.library.SQLiteSimpleDAO;

import ru.elvitra.android.models.database.Kitchen;
import ru.elvitra.android.utils.Constants;

public class KitchensDAO extends SQLiteSimpleDAO<Kitchen> {

    public KitchensDAO(Context context) {
        super(Kitchen.class, context, Constants.DATABASE);
    }

}
