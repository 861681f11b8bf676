package gr.valnedor.fluentdb.converters;

import gr.valnedor.fluentdb.SqlType;
import gr.valnedor.fluentdb.SqlValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateConverter implements TypeConverter<Date> {

    /**
     * Shared by every instance. SimpleDateFormat keeps mutable state, so parse and format calls
     * hold its lock and never overlap across threads.
     */
    private static final SimpleDateFormat sDateFormatter;

    static {
        // Locale.US keeps digits and parsing independent of the device locale.
        sDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US);
    }

    @Override
    public Date toType(String sqlValue) {
        Date result = null;
        try {
            synchronized (sDateFormatter) {
                result = sDateFormatter.parse(sqlValue);
            }
        } catch (ParseException pe) {
            //-- Unparsable values are returned as null.
        }
        return result;
    }

    @Override
    public SqlValue fromType(Date value) {
        String dateString;
        synchronized (sDateFormatter) {
            dateString = sDateFormatter.format(value);
        }
        return new SqlValue(SqlType.DATE_STRING, dateString);
    }
}
