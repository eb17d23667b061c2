package com.server.auditor.ssh.client.utils;

import com.server.auditor.ssh.client.synchronization.SyncConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * Dates as the user reads them.
 */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /**
     * A stored sync time (SyncConstants.LastSyncTime's format) in the device's medium date and
     * short time format; text in any other form comes back as it is.
     */
    public static String formatDateTime(String storedDateTime) {
        try {
            Date date;
            synchronized (SyncConstants.LastSyncTime.sLastSyncFormat) {
                date = SyncConstants.LastSyncTime.sLastSyncFormat.parse(storedDateTime);
            }
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
        } catch (ParseException e) {
            return storedDateTime;
        }
    }
}
