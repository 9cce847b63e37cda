/*
 * Gives typed access to stored GuideAgglomeration records in the shared app database through the
 * SQLiteSimple generic DAO, adding no queries of its own.
 */
package ru.elvitra.android.database;

import android.content.Context;

import garin.artemiy.sqlitesimple.library.SQLiteSimpleDAO;

import ru.elvitra.android.models.database.GuideAgglomeration;
import ru.elvitra.android.utils.Constants;

public class GuideAgglomerationDAO extends SQLiteSimpleDAO<GuideAgglomeration> {

    public GuideAgglomerationDAO(Context context) {
        super(GuideAgglomeration.class, context, Constants.DATABASE);
    }

}
