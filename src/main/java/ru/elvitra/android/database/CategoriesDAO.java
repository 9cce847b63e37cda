/*
 * Gives typed access to stored Category records in the shared app database through the
 * SQLiteSimple generic DAO, adding no queries.
 */
package ru.elvitra.android.database;

import android.content.Context;

import garin.artemiy.sqlitesimple.library.SQLiteSimpleDAO;

import ru.elvitra.android.models.database.Category;
import ru.elvitra.android.utils.Constants;

public class CategoriesDAO extends SQLiteSimpleDAO<Category> {

    public CategoriesDAO(Context context) {
        super(Category.class, context, Constants.DATABASE);
    }

}
