/*
 * Converts between Date and text in the fixed pattern yyyy-MM-dd HH:mm:ss, in the US locale and
 * UTC; parse and format both use getDateFormat and return null instead of throwing.
 */
package com.wellevik.utils;

import android.text.TextUtils;

import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final Locale DEFAULT_LOCALE      = Locale.US;
    private static final TimeZone DEFAULT_TIMEZONE  = TimeZone.getTimeZone("UTC");

    private static final Tag TAG    = Tag.GENERAL;

    private DateTimeUtils() {}

    /**
     * A new formatter is built on each call, so no SimpleDateFormat, which is not thread-safe, is
     * shared. Example: the epoch formats as 1970-01-01 00:00:00.
     */
    public static DateFormat getDateFormat() {

        SimpleDateFormat formatter = new SimpleDateFormat(DEFAULT_DATE_FORMAT, DEFAULT_LOCALE);
        formatter.setTimeZone(DEFAULT_TIMEZONE);

        return formatter;
    }

    /**
     * Returns null for null or empty input and, after logging, for text that does not match the
     * pattern.
     */
    public static Date parse(String date) {

        Date parsedDate = null;

        if (!TextUtils.isEmpty(date)) {

            try {
                parsedDate = getDateFormat().parse(date);
            } catch (ParseException ex) {
                Logger.log(TAG, "Could not parse date [" + date + "].", ex);
            }
        }
        return parsedDate;
    }

    public static String format(Date date) {

        String formattedDate = null;

        if (date != null) {

            try {
                formattedDate = getDateFormat().format(date);
            } catch (Exception ex) {
                Logger.log(TAG, "Could not format date [" + date + "].", ex);
            }
        }

        return formattedDate;
    }
}
