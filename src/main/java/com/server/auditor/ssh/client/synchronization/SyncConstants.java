package com.server.auditor.ssh.client.synchronization;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class SyncConstants {

    private SyncConstants() {
    }

    public static final class LastSyncTime {

        /**
         * The format of the "last_sync_datetime" preference the sync panel shows.
         */
        public static final SimpleDateFormat sLastSyncFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

        private LastSyncTime() {
        }
    }
}
