package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.crypto.HexCodec;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Tells whether the user has set a PIN (four or six digits) or a lock pattern in the given storage.
 */
public class PinCodeChecker {

    /**
     * The lock pattern's key, as the lock migration stores it.
     */
    public static final String PATTERN_KEY = "70696E5F73637265656E5F6C6F636B5F636F6465";

    /**
     * The pattern's disabled marker, in the form the lock migration writes it.
     */
    public static final byte[] PATTERN_DISABLED = HexCodec.stringToHex("disabled_lock_pattern").getBytes(StandardCharsets.UTF_8);

    public boolean isPinSet(KeyValueStorage keyValueStorage) {
        return isSet(new FourDigitPinProtection(keyValueStorage), keyValueStorage)
                || isSet(new SixDigitPinProtection(keyValueStorage), keyValueStorage);
    }

    public boolean isPatternSet(KeyValueStorage keyValueStorage) {
        byte[] stored = keyValueStorage.read(PATTERN_KEY, new byte[0]);
        return stored != null && stored.length > 0 && !Arrays.equals(stored, PATTERN_DISABLED);
    }

    boolean isSet(PinProtectionBase protection, KeyValueStorage keyValueStorage) {
        byte[] stored = keyValueStorage.read(protection.getStorageKey(), new byte[0]);
        return stored != null && stored.length > 0 && !Arrays.equals(stored, protection.getEmptyPin());
    }
}
