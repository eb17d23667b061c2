package com.server.auditor.ssh.client.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Upper-case hex of UTF-8 text and bytes, and SHA-256 digests in that form.
 */
public final class HexCodec {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private HexCodec() {
    }

    public static String stringToHex(String text) {
        return new String(bytesToHex(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Same as stringToHex.
     */
    public static String toHex(String text) {
        return stringToHex(text);
    }

    public static byte[] hexStringToByteArray(String hex) {
        int length = hex.length();
        byte[] result = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            result[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return result;
    }

    public static String getSHA256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return new String(bytesToHex(digest.digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static char[] bytesToHex(byte[] bytes) {
        char[] result = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            result[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            result[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return result;
    }
}
