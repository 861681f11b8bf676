/*
 * Parses database text as an integer to read a Boolean, and wraps Boolean values as BOOLEAN
 * SqlValues for writing.
 */
package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlValue;

public class BooleanConverter implements TypeConverter<Boolean> {

    @Override
    public Boolean toType(String sqlValue) {
        Boolean result = null;
        try {
            int bool = Integer.valueOf(sqlValue);
            // Only the integer 1 maps to true, so "0", "2" or "-1" give false, while "true" fails
            // to parse and gives null.
            result = (bool == 1) ? Boolean.TRUE : Boolean.FALSE;
        } catch (NumberFormatException nfe) {
            //-- Unparsable values are returned as null.
        }
        return result;
    }

    @Override
    public SqlValue fromType(Boolean value) {
        return new SqlValue(SqlType.BOOLEAN, value);
    }
}
