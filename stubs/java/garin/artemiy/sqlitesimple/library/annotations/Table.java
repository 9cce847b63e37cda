/*
 * Stand-in for the SQLiteSimple library (garin.artemiy.sqlitesimple), which no registry serves:
 * a small working replacement on android.database.sqlite, written from the app's callers.
 */
package garin.artemiy.sqlitesimple.library.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a class as a table; an empty name means the class's simple name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name() default "";
}
