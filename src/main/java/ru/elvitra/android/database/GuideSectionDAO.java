/*
 * Gives typed access to stored GuideSection records in the shared app database through the
 * SQLiteSimple generic DAO, adding no queries.
 */
package ru.elvitra.android.database;

import android.content.Context;

import garin.artemiy.sqlitesimple.library.SQLiteSimpleDAO;

import ru.elvitra.android.models.database.GuideSection;
import ru.elvitra.android.utils.Constants;

public class GuideSectionDAO extends SQLiteSimpleDAO<GuideSection> {

    public GuideSectionDAO(Context context) {
        super(GuideSection.class, context, Constants.DATABASE);
    }

}
