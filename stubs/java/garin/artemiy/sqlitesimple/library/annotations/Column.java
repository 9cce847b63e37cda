/*
 * Stand-in for the SQLiteSimple library (garin.artemiy.sqlitesimple), which no registry serves:
 * a small working replacement on android.database.sqlite, written from the app's callers.
 */
package garin.artemiy.sqlitesimple.library.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field as a column; an empty name means the field's own name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean isPrimaryKey() default false;

    String name() default "";
}
