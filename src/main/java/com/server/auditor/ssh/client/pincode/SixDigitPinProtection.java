/*
 * Gives PinProtectionBase the settings for a six-digit PIN: length 6, its own storage key, a
 * fallback value for when nothing is stored, and a separate off marker, so four- and six-digit
 * PINs are kept and turned off independently.
 */
package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.crypto.HexCodec;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

public final class SixDigitPinProtection extends PinProtectionBase {
    public static final Companion Companion = new Companion();
    private static final byte[] DEFAULT_PIN;

    static {
        DEFAULT_PIN = new byte[]{-3, -4, -7, -2, -2, -4};
    }

    public SixDigitPinProtection(KeyValueStorage keyValueStorage) {
        super(keyValueStorage);
    }

    @Override
    public byte[] getDefaultPin() {
        return DEFAULT_PIN;
    }

    @Override
    public byte[] getEmptyPin() {
        // The phrase differs from the four-digit one, so a turned-off four-digit PIN is never
        // taken as a turned-off six-digit PIN.
        String hash = HexCodec.getSHA256("disabled_pin_code_6_length");
        byte[] bytes = hash.getBytes(kotlin.text.Charsets.UTF_8);
        return bytes;
    }

    @Override
    public int getPinLength() {
        return 6;
    }

    @Override
    public String getStorageKey() {
        return "365F6C656E6774685F70696E5F636F6465";
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
