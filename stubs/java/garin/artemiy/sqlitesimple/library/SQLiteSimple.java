/*
 * Stand-in for the SQLiteSimple library (garin.artemiy.sqlitesimple), which no registry serves:
 * a small working replacement on android.database.sqlite, written from the app's callers.
 */
package garin.artemiy.sqlitesimple.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garin.artemiy.sqlitesimple.library.annotations.Column;
import garin.artemiy.sqlitesimple.library.annotations.Table;

/** Creates the tables of annotated classes in one database file, shared by every DAO. */
public class SQLiteSimple {
    private static final Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private final SQLiteDatabase database;

    public SQLiteSimple(Context context, String localDatabaseName) {
        database = open(context, localDatabaseName);
    }

    /** Drops and re-creates one table per class, from its @Column fields. */
    public void create(Class<?>... classes) {
        for (Class<?> tableClass : classes) {
            StringBuilder columns = new StringBuilder();
            List<String> keys = new ArrayList<String>();
            for (Field field : columnFields(tableClass)) {
                Column column = field.getAnnotation(Column.class);
                if (columns.length() > 0) {
                    columns.append(", ");
                }
                columns.append(columnName(field)).append(' ').append(sqlType(field.getType()));
                if (column.isPrimaryKey()) {
                    keys.add(columnName(field));
                }
            }
            if (!keys.isEmpty()) {
                columns.append(", PRIMARY KEY (").append(android.text.TextUtils.join(", ", keys)).append(')');
            }
            database.execSQL("DROP TABLE IF EXISTS " + tableName(tableClass));
            database.execSQL("CREATE TABLE " + tableName(tableClass) + " (" + columns + ")");
        }
    }

    static synchronized SQLiteDatabase open(Context context, String name) {
        String path = context.getDatabasePath(name).getPath();
        SQLiteDatabase database = databases.get(path);
        if (database == null || !database.isOpen()) {
            context.getDatabasePath(name).getParentFile().mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(path, null);
            databases.put(path, database);
        }
        return database;
    }

    static String tableName(Class<?> tableClass) {
        Table table = tableClass.getAnnotation(Table.class);
        return table == null || table.name().isEmpty() ? tableClass.getSimpleName() : table.name();
    }

    static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    static List<Field> columnFields(Class<?> tableClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : tableClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class || type == Integer.class
                || type == Long.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
