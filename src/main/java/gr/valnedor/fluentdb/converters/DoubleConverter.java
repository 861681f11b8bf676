/*
 * Parses database text into Double values, and wraps Double values as DOUBLE SqlValues; text that
 * does not parse reads back as null.
 */
package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlValue;

public class DoubleConverter implements TypeConverter<Double> {

    @Override
    public Double toType(String sqlValue) {
        Double result = null;
        try {
            // Double.valueOf trims surrounding whitespace and accepts forms like "1e3", "NaN" or
            // "Infinity", so " 2.5 " reads as 2.5.
            result = Double.valueOf(sqlValue);
        } catch (NumberFormatException nfe) {
            //-- Unparsable values are returned as null.
        }
        return result;
    }

    @Override
    public SqlValue fromType(Double value) {
        return new SqlValue(SqlType.DOUBLE, value);
    }
}
