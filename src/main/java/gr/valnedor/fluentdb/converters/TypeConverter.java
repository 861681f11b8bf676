package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlValue;

/**
 * Converts between a Java type and the value stored in the database.
 *
 * @param <T> The Java type.
 */
public interface TypeConverter<T> {

    /**
     * Converts the text a cursor gives for a column (null for SQL NULL) to the Java type.
     */
    T toType(String sqlValue);

    /**
     * Converts a Java value to the value to store, tagged with its {@link gr.valnedor.fluentdb.SqlType}.
     */
    SqlValue fromType(T value);
}
