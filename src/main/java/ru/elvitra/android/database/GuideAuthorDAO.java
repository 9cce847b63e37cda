/*
 * Gives typed access to stored GuideAuthor records in the shared app database through the
 * SQLiteSimple generic DAO, adding no queries.
 */
package ru.elvitra.android.database;

import android.content.Context;

import garin.artemiy.sqlitesimple.library.SQLiteSimpleDAO;

import ru.elvitra.android.models.database.GuideAuthor;
import ru.elvitra.android.utils.Constants;

public class GuideAuthorDAO extends SQLiteSimpleDAO<GuideAuthor> {

    public GuideAuthorDAO(Context context) {
        super(GuideAuthor.class, context, Constants.DATABASE);
    }

}
