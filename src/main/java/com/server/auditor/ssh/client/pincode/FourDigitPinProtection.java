/*
 * Gives PinProtectionBase the settings for a four-digit PIN: the length, the storage key, the
 * value load falls back to when nothing is stored, and the marker that means the PIN is turned
 * off.
 */
package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.crypto.HexCodec;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

public final class FourDigitPinProtection extends PinProtectionBase {
    public static final Companion Companion = new Companion();
    /**
     * load returns this when storage has no entry under the storage key, and isNotDefaultPin
     * compares the current PIN against it.
     */
    private static final byte[] DEFAULT_PIN;

    static {
        DEFAULT_PIN = new byte[]{-3, -4, -5, -1};
    }

    public FourDigitPinProtection(KeyValueStorage keyValueStorage) {
        super(keyValueStorage);
    }

    @Override
    public byte[] getDefaultPin() {
        return DEFAULT_PIN;
    }

    @Override
    public byte[] getEmptyPin() {
        // The marker is the UTF-8 bytes of a SHA-256 string of a fixed phrase, the same form
        // commitInput produces, so isPinEmpty compares values of one kind.
        String hash = HexCodec.getSHA256("disabled_pin_code");
        byte[] bytes = hash.getBytes(kotlin.text.Charsets.UTF_8);
        return bytes;
    }

    @Override
    public int getPinLength() {
        return 4;
    }

    @Override
    public String getStorageKey() {
        return "70696E5F73637265656E5F696E74656E745F636F6465";
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
