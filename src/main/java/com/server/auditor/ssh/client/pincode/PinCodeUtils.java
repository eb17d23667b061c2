package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.crypto.HexCodec;

/**
 * Lock flags are stored as a digest of the flag and the key it is stored under, so a value copied
 * from another key does not read as set.
 */
public final class PinCodeUtils {

    private PinCodeUtils() {
    }

    public static String encodeFlag(boolean flag, String key) {
        return HexCodec.getSHA256(key + ':' + flag);
    }

    /**
     * Returns the flag the stored value encodes for this key, or defaultValue when it encodes
     * neither.
     */
    public static boolean decodeFlag(String storedValue, String key, boolean defaultValue) {
        if (encodeFlag(true, key).equals(storedValue)) {
            return true;
        }
        if (encodeFlag(false, key).equals(storedValue)) {
            return false;
        }
        return defaultValue;
    }
}
