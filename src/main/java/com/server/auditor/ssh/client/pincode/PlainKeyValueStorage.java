/*
 * Stores byte values in the KeyValueRepository without encryption: each key is replaced by its
 * SHA-256 string and each value is saved as Base64 text. read returns the caller's default when
 * the entry is missing, empty or cannot be decoded, so bad data does not throw. write and delete
 * commit with apply, and writeRaw always throws.
 */
package com.server.auditor.ssh.client.pincode;

import android.util.Base64;

import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.crypto.HexCodec;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

public final class PlainKeyValueStorage extends KeyValueStorage {

    private final KeyValueRepository repository;

    public PlainKeyValueStorage(KeyValueRepository keyValueRepository) {
        this.repository = keyValueRepository;
    }

    private final byte[] decodeBase64(String input) {
        // Flag 2 is Base64.NO_WRAP, so no line breaks are added, and encoding uses the same flag
        // so the two match.
        byte[] decode = Base64.decode(input, 2);
        return decode;
    }

    private final String encodeBase64(byte[] input) {
        String encodeToString = Base64.encodeToString(input, 2);
        return encodeToString;
    }

    @Override
    public KeyValueRepository getRepository() {
        return this.repository;
    }

    @Override
    public void initialize() {
    }

    @Override
    public byte[] read(String key, byte[] defaultValue) {
        // read, write and delete all hash the key the same way, so they address the same entry.
        String hashedKey = HexCodec.getSHA256(key);
        String string = getRepository().getString(hashedKey, "");
        try {
            if (!(string == null || string.length() == 0)) {
                defaultValue = decodeBase64(string);
            }
            return defaultValue;
        } catch (Throwable throwable) {
            return defaultValue;
        }
    }

    @Override
    public void writeRaw(String key, byte[] value) {
        throw new IllegalStateException("do not use this function");
    }

    @Override
    public void delete(String key) {
        String hashedKey = HexCodec.getSHA256(key);
        getRepository().edit().remove(hashedKey).apply();
    }

    @Override
    public void write(String key, byte[] value) {
        String hashedKey = HexCodec.getSHA256(key);
        getRepository().edit().putString(hashedKey, encodeBase64(value)).apply();
    }
}
