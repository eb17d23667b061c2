package com.server.auditor.ssh.client.utils;

import com.server.auditor.ssh.client.app.AppSettings;

/**
 * Tells whether shared credentials are end-to-end encrypted for the team: on once the account's
 * key set has arrived.
 */
public class EncryptionHelper {

    public EncryptionHelper() {
    }

    public boolean isEnabled() {
        return AppSettings.getInstance().isRsaEnabled();
    }
}
