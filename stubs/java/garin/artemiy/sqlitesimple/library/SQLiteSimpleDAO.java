/*
 * Stand-in for the SQLiteSimple library (garin.artemiy.sqlitesimple), which no registry serves:
 * a small working replacement on android.database.sqlite, written from the app's callers.
 */
package garin.artemiy.sqlitesimple.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Reads and writes the rows of one annotated class; values are bound, never spliced in. */
public abstract class SQLiteSimpleDAO<T> {
    private final Class<T> tClass;
    private final SQLiteDatabase database;
    private final String table;
    private final List<Field> fields;

    protected SQLiteSimpleDAO(Class<T> tClass, Context context, String localDatabaseName) {
        this.tClass = tClass;
        this.database = SQLiteSimple.open(context, localDatabaseName);
        this.table = SQLiteSimple.tableName(tClass);
        this.fields = SQLiteSimple.columnFields(tClass);
    }

    /** The first row whose column equals the value, or null. */
    public T readWhere(String column, String value) {
        List<T> rows = query(column + " = ?", new String[]{value}, null, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<T> readAllAsc() {
        return query(null, null, "rowid ASC", null);
    }

    public List<T> readAllWhere(String column, String value) {
        return query(column + " = ?", new String[]{value}, null, null);
    }

    /** All rows ordered by the column, order being "asc" or "desc". */
    public List<T> readAllWithOrder(String column, String order) {
        return query(null, null, column + ("desc".equalsIgnoreCase(order) ? " DESC" : " ASC"), null);
    }

    /** The new row id, or -1 when the row can't be written (a taken key, say). */
    public long create(T object) {
        try {
            return database.insert(table, null, values(object));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public void createAll(List<T> objects) {
        for (T object : objects) {
            create(object);
        }
    }

    public int deleteWhere(String column, String value) {
        return database.delete(table, column + " = ?", new String[]{value});
    }

    public int deleteAll() {
        return database.delete(table, null, null);
    }

    private ContentValues values(T object) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields) {
                Object value = field.get(object);
                String name = SQLiteSimple.columnName(field);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private List<T> query(String selection, String[] arguments, String orderBy, String limit) {
        List<T> rows = new ArrayList<T>();
        Cursor cursor = database.query(table, null, selection, arguments, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                T row = tClass.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(SQLiteSimple.columnName(field));
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(row, read(cursor, index, field.getType()));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        return cursor.getString(index);
    }
}
