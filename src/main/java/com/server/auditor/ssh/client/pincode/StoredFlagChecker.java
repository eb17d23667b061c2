/*
 * Reads a boolean flag from the app-wide KeyValueStorage in AppSettings and decodes it with
 * PinCodeUtils. When nothing is stored, the encoded form of false is handed back as the default
 * and decoded instead.
 */
package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

import java.nio.charset.Charset;

public final class StoredFlagChecker {

    private final KeyValueStorage keyValueStorage;

    public StoredFlagChecker(KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
    }

    public final boolean isEnabled() {
        String encodedDefault = PinCodeUtils.encodeFlag(false, "7573655F746F7563685F6964");
        Charset charset = kotlin.text.Charsets.UTF_8;
        byte[] bytes = encodedDefault.getBytes(charset);
        // The same key string goes to encodeFlag, read and decodeFlag, so changing one without the
        // others breaks the lookup.
        byte[] stored = AppSettings.getInstance().getKeyValueStorage().read("7573655F746F7563685F6964", bytes);
        return PinCodeUtils.decodeFlag(new String(stored, charset), "7573655F746F7563685F6964", false);
    }
}
