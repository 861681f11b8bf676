/*
 * Parses database text into Float values, and wraps Float values as FLOAT SqlValues; unparsable
 * text reads back as null.
 */
package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlValue;

public class FloatConverter implements TypeConverter<Float> {

    @Override
    public Float toType(String sqlValue) {
        Float result = null;
        try {
            // Digits beyond float precision are rounded, so "0.1234567891" reads back as roughly
            // 0.12345679.
            result = Float.valueOf(sqlValue);
        } catch (NumberFormatException nfe) {
            //-- Unparsable values are returned as null.
        }
        return result;
    }

    @Override
    public SqlValue fromType(Float value) {
        return new SqlValue(SqlType.FLOAT, value);
    }
}
