/*
 * Read at runtime on fields; it names the column and the SqlType it is declared with, and it is
 * neither unique nor nullable unless set.
 */
package gr.valnedor.fluentdb.dao.annotations;

import gr.valnedor.fluentdb.SqlType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a table column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    /**
     * Several types declare the same SQLite type; LONG, BOOLEAN and DATE_INTEGER all give INTEGER.
     */
    SqlType type();

    boolean isUnique() default false;

    boolean allowNull() default false;
}
