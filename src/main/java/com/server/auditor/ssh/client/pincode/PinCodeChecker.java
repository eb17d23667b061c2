package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

import java.util.Arrays;

/**
 * Tells whether the user has set a PIN (four or six digits) in the given storage.
 */
public class PinCodeChecker {

    public boolean isPinSet(KeyValueStorage keyValueStorage) {
        return isSet(new FourDigitPinProtection(keyValueStorage), keyValueStorage)
                || isSet(new SixDigitPinProtection(keyValueStorage), keyValueStorage);
    }

    private boolean isSet(PinProtectionBase protection, KeyValueStorage keyValueStorage) {
        byte[] stored = keyValueStorage.read(protection.getStorageKey(), new byte[0]);
        return stored != null && stored.length > 0 && !Arrays.equals(stored, protection.getEmptyPin());
    }
}
