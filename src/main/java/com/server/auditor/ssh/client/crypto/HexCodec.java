package com.server.auditor.ssh.client.crypto;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Upper-case hex of UTF-8 text and bytes, and SHA-256 digests in that form.
 * <p>
 * Passwords go through chars -> UTF-8 bytes -> hex chars -> ASCII bytes without a String copy:
 * {@code encode}/{@code toBytes}/{@code charsToBytes} turn chars into UTF-8 bytes, and
 * {@code decode}/{@code toChars}/{@code toHexChars}/{@code bytesToHexChars} turn bytes into hex
 * chars. No intermediate buffer keeps a copy of the input.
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

    /**
     * Upper-case hex of the bytes as a String.
     */
    public static String encode(byte[] bytes) {
        return new String(bytesToHex(bytes));
    }

    /**
     * UTF-8 bytes of the chars.
     */
    public static byte[] encode(char[] chars) {
        CharsetEncoder encoder = StandardCharsets.UTF_8.newEncoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        // Sized for the worst case, so the encoder never regrows (and leaves) a buffer.
        ByteBuffer buffer = ByteBuffer.allocate((int) (chars.length * encoder.maxBytesPerChar()));
        encoder.encode(CharBuffer.wrap(chars), buffer, true);
        encoder.flush(buffer);
        buffer.flip();
        byte[] result = new byte[buffer.remaining()];
        buffer.get(result);
        Arrays.fill(buffer.array(), (byte) 0);
        return result;
    }

    /**
     * Upper-case hex chars of the bytes.
     */
    public static char[] decode(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /** Same as {@link #encode(char[])}. */
    public static byte[] toBytes(char[] chars) {
        return encode(chars);
    }

    /** Same as {@link #encode(char[])}. */
    public static byte[] charsToBytes(char[] chars) {
        return encode(chars);
    }

    /** Same as {@link #decode(byte[])}. */
    public static char[] toChars(byte[] bytes) {
        return decode(bytes);
    }

    /** Same as {@link #decode(byte[])}. */
    public static char[] toHexChars(byte[] bytes) {
        return decode(bytes);
    }

    /** Same as {@link #decode(byte[])}. */
    public static char[] bytesToHexChars(byte[] bytes) {
        return decode(bytes);
    }

    /**
     * A typed password or passphrase as the sign-in calls take it: the ASCII bytes of the hex of
     * its UTF-8 bytes; every buffer on the way is wiped.
     */
    public static byte[] textToHexBytes(CharSequence text) {
        char[] chars = new char[text == null ? 0 : text.length()];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = text.charAt(i);
        }
        byte[] utf8 = encode(chars);
        Arrays.fill(chars, '\u0000');
        char[] hex = decode(utf8);
        Arrays.fill(utf8, (byte) 0);
        byte[] ascii = encode(hex);
        Arrays.fill(hex, '\u0000');
        return ascii;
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
