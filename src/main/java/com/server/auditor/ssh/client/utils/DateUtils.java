package com.server.auditor.ssh.client.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the database stores them ("yyyy-MM-dd HH:mm:ss", or with a 'T' between date and time
 * as the server sends them), and day headers for lists.
 */
public final class DateUtils {

    private static final String STORED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DateUtils() {
    }

    /**
     * Parses a stored date in the default time zone. Text after the seconds (fraction, zone) is
     * ignored. Null or unreadable text gives the epoch (1970-01-01), so such rows sort last.
     */
    public static Date parseDate(String date) {
        if (date == null) {
            return new Date(0);
        }
        try {
            return new SimpleDateFormat(STORED_DATE_FORMAT, Locale.ENGLISH).parse(date.replace('T', ' '));
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * "Today", "Yesterday", "3 days ago" within a week, then the date, in the device's language.
     */
    public static CharSequence formatDay(long timeMillis) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(timeMillis,
                System.currentTimeMillis(), android.text.format.DateUtils.DAY_IN_MILLIS);
    }
}
