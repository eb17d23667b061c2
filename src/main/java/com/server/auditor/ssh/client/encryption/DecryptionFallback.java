/*
 * The two choices the EncryptedWithFallback annotation can carry; CLEAR is its default.
 */
package com.server.auditor.ssh.client.encryption;

public enum DecryptionFallback {
    CLEAR,
    UNCHANGED
}
