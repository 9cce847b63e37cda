/*
 * Gives typed access to stored Amenity records in the shared app database through the SQLiteSimple
 * generic DAO, adding no queries.
 */
package ru.elvitra.android.database;

import android.content.Context;

import garin.artemiy.sqlitesimple.library.SQLiteSimpleDAO;

import ru.elvitra.android.models.database.Amenity;
import ru.elvitra.android.utils.Constants;

public class AmenityDAO extends SQLiteSimpleDAO<Amenity> {

    public AmenityDAO(Context context) {
        super(Amenity.class, context, Constants.DATABASE);
    }

}
