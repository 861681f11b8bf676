package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlValue;

/**
 * A {@link TypeConverter} implementation that handles the conversion between {@link String} and {@link String} values.
 * The returned value (when returning an object of type SqlValue) will contain the specified object as the value ITSELF.
 */
public class StringConverter implements TypeConverter<String> {

    @Override
    public String toType(String sqlValue) {
        // Returned unchanged, so a null from the cursor, including a missing column, stays null on
        // the field.
        return sqlValue;
    }

    @Override
    public SqlValue fromType(String value) {
        return new SqlValue(SqlType.TEXT, value);
    }
}
