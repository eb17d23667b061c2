/*
 * Unchecked exception carrying app-lock storage diagnostics for the exception logger.
 */
package com.server.auditor.ssh.client.applock;

public final class AppLockException extends RuntimeException {
    public AppLockException(String message) {
        super(message);
    }
}
