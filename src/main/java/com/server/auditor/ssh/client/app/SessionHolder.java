package com.server.auditor.ssh.client.app;

/**
 * The signed-in session as the sync reads it.
 */
public final class SessionHolder {

    private SessionHolder() {
    }

    public static Session getSession() {
        return new Session(AppSettings.getInstance());
    }

    public static final class Session {

        private final AppSettings settings;

        Session(AppSettings settings) {
            this.settings = settings;
        }

        /**
         * Bulk sync runs for a signed-in account.
         */
        public boolean isBulkSyncEnabled() {
            return settings.isLoggedIn();
        }

        /**
         * Whether synced content is encrypted with the session's key (AES-GCM).
         */
        public boolean getRemoteKey() {
            return settings.isV5() && settings.getSecretKey() != null;
        }

        /**
         * Whether shared content is encrypted with the team's key (RSA).
         */
        public boolean getTeamKey() {
            return settings.isRsaEnabled();
        }
    }
}
