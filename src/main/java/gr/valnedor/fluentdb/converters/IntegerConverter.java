/*
 * Parses database text into Integer values, and wraps Integer values as INTEGER SqlValues;
 * unparsable text reads back as null.
 */
package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlValue;

public class IntegerConverter implements TypeConverter<Integer> {

    @Override
    public Integer toType(String sqlValue) {
        Integer result = null;
        try {
            // Integer.valueOf rejects decimals, out-of-range text and null, so "1.0" or
            // "2147483648" becomes null rather than a truncated number.
            result = Integer.valueOf(sqlValue);
        } catch (NumberFormatException nfe) {
            //-- Unparsable values are returned as null.
        }
        return result;
    }

    @Override
    public SqlValue fromType(Integer value) {
        return new SqlValue(SqlType.INTEGER, value);
    }
}
