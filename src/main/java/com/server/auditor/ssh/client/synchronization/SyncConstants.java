package com.server.auditor.ssh.client.synchronization;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class SyncConstants {

    private SyncConstants() {
    }

    public static final class LastSyncTime {
        /**
         * The format the last sync time is stored in.
         */
        public static final SimpleDateFormat sLastSyncFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        private LastSyncTime() {
        }
    }
}
