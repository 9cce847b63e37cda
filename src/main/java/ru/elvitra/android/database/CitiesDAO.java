/*
 * Gives typed access to stored Agglomeration records in the shared app database through the
 * SQLiteSimple generic DAO, adding no queries.
 */
package ru.elvitra.android.database;

import android.content.Context;

import garin.artemiy.sqlitesimple.library.SQLiteSimpleDAO;

import ru.elvitra.android.models.Agglomeration;
import ru.elvitra.android.utils.Constants;

public class CitiesDAO extends SQLiteSimpleDAO<Agglomeration> {

    public CitiesDAO(Context context) {
        super(Agglomeration.class, context, Constants.DATABASE);
    }

}
