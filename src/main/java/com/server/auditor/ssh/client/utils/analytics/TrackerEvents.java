package com.server.auditor.ssh.client.utils.analytics;

/**
 * Values the screens hand to {@link AnalyticsTracker}.
 */
public final class TrackerEvents {

    private TrackerEvents() {
    }

    public enum LoginMethod {
        EMAIL
    }

    public enum ImportResult {
        INCORRECT_CREDENTIALS,
        USER_CANCELED
    }

    public enum AddToHostsSource {
        HISTORY
    }

    public enum HostAddSource {
        HISTORY
    }

    public enum ActionModeSource {
        HISTORY
    }

    public enum CloudProvider {
        AWS,
        DIGITAL_OCEAN
    }

    public enum Screen {
        KEYCHAIN,
        TERMINALS
    }

    /**
     * Strength of the credentials found in a shared group, from none to hard.
     */
    public enum SharingCredentialsLevel {
        NO_CREDENTIALS,
        INVESTIGATION_REQUIRED,
        SOFT_CREDENTIALS,
        HARD_CREDENTIALS
    }

    /**
     * Used only as a type: it has no constants.
     */
    public enum CredentialsSharingMode {
    }
}
