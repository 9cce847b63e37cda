/*
 * Stand-in for the SQLiteSimple library (garin.artemiy.sqlitesimple), which no registry serves:
 * a small working replacement on android.database.sqlite, written from the app's callers.
 */
package garin.artemiy.sqlitesimple.library.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SimpleDatabaseUtil {
    private static final String PREFERENCES = "SQLiteSimplePreferences";
    private static final String KEY_VERSION = "databaseVersion";

    /** True once for each version: the version is remembered when it is first seen. */
    public static boolean isFirstStartOnAppVersion(Context context, int version) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (preferences.getInt(KEY_VERSION, -1) == version) {
            return false;
        }
        preferences.edit().putInt(KEY_VERSION, version).commit();
        return true;
    }
}
