/*
 * Reads one byte entry from the key-value storage, decodes it as UTF-8 text and hands the
 * resulting string to the callback. A missing entry falls back to an empty byte array, which
 * decodes to an empty string.
 */
package com.server.auditor.ssh.client.expiry.screens;

import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class KeyValueStringDispatcher {
    private final KeyValueStorage keyValueStorage;
    private final StoredStringCallback callback;

    public KeyValueStringDispatcher(KeyValueStorage keyValueStorage, StoredStringCallback callback) {
        Intrinsics.checkNotNullParameter(keyValueStorage, "keyValueStorage");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.keyValueStorage = keyValueStorage;
        this.callback = callback;
    }

    public final void dispatchStoredString() {

        byte[] storedBytes = this.keyValueStorage
                .read("7465616D5F696E666F5F6F776E6572", new byte[0]);

        // The charset is given explicitly, so the result does not depend on the platform default;
        // malformed byte sequences are replaced rather than rejected.
        String storedString = new String(storedBytes, Charsets.UTF_8);

        this.callback.onStoredStringReceived(storedString);
    }

    public interface StoredStringCallback {
        void onStoredStringReceived(String storedString);
    }
}
