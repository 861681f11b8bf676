/*
 * Turns database text into its UTF-8 bytes when reading, and wraps byte arrays as BLOB SqlValues
 * when writing.
 */
package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlValue;

import java.io.UnsupportedEncodingException;

public class ByteArrayConverter implements TypeConverter<byte[]> {

    @Override
    public byte[] toType(String sqlValue) {
        byte[] result = null;
        try {
            // This encodes the text rather than decoding it, so "é" yields two bytes and the array
            // length counts bytes, not characters.
            result = sqlValue.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            //-- Unsupported encoding yields null.
        }
        return result;
    }

    @Override
    public SqlValue fromType(byte[] value) {
        return new SqlValue(SqlType.BLOB, value);
    }
}
