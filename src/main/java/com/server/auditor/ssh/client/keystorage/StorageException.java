/*
 * Unchecked error raised when key storage cannot be opened for existing data.
 */
package com.server.auditor.ssh.client.keystorage;

public final class StorageException extends RuntimeException {
    public StorageException(String message) {
        super(message);
    }
}
