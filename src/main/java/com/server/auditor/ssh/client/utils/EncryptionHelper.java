package com.server.auditor.ssh.client.utils;

/**
 * Tells whether shared credentials are end-to-end encrypted for the team. Nothing turns it on yet.
 */
public class EncryptionHelper {

    public EncryptionHelper() {
    }

    public boolean isEnabled() {
        return false;
    }
}
