package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlValue;

/**
 * A {@link TypeConverter} implementation that handles the conversion between {@link String} and {@link Long} values.
 */
public class LongConverter implements TypeConverter<Long> {

    @Override
    public Long toType(String sqlValue) {
        Long result = null;
        try {
            // Values beyond the long range or with surrounding whitespace fail and yield null, as
            // does a null input.
            result = Long.valueOf(sqlValue);
        } catch (NumberFormatException nfe) {
            //-- Unparsable values are returned as null.
        }
        return result;
    }

    @Override
    public SqlValue fromType(Long value) {
        return new SqlValue(SqlType.LONG, value);
    }
}
