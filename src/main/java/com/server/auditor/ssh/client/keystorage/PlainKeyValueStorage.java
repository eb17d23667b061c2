/*
 * Stores values unencrypted: keys are hex-encoded with HexCodec.stringToHex and values are kept as
 * Base64 strings in the repository. read, write and delete take plain keys and convert them.
 * readDecoded, writeRaw and removeValue take keys as given, so callers of those must pass the hex
 * form.
 */
package com.server.auditor.ssh.client.keystorage;

import android.util.Base64;

import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.crypto.HexCodec;

public final class PlainKeyValueStorage extends KeyValueStorage {

    private final KeyValueRepository repository;

    public PlainKeyValueStorage(KeyValueRepository keyValueRepository) {
        repository = keyValueRepository;
    }

    private byte[] decodeBase64(String input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }

    private String encodeBase64(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    @Override
    public KeyValueRepository getRepository() {
        return repository;
    }

    @Override
    public void initialize() {
        // do nothing
    }

    @Override
    public byte[] read(String key, byte[] defaultValue) {
        String keyHex = HexCodec.stringToHex(key);
        return readDecoded(keyHex, defaultValue);
    }

    @Override
    public void delete(String key) {
        String hexKey = HexCodec.stringToHex(key);
        removeValue(hexKey);
    }

    @Override
    public void write(String key, byte[] value) {
        String keyHex = HexCodec.stringToHex(key);
        writeRaw(keyHex, value);
    }

    @Override
    public void writeRaw(String key, byte[] value) {
        // NO_WRAP keeps the Base64 text on one line, and apply() writes to disk in the background.
        getRepository().edit().putString(key, encodeBase64(value)).apply();
    }

    public byte[] readDecoded(String key, byte[] defaultValue) {
        byte[] result;
        // A missing key and a stored empty string both return defaultValue. Writing new byte[0]
        // stores an empty string, so a later read returns the default instead of an empty array.
        String stored = getRepository().getString(key, "");
        boolean isEmpty;
        if (stored != null && stored.length() != 0) {
            isEmpty = false;
        } else {
            isEmpty = true;
        }

        byte[] decoded;
        if (!isEmpty) {
            try {
                decoded = decodeBase64(stored);
            } catch (Throwable e) {
                // Base64.decode throws IllegalArgumentException on malformed input; the default is
                // returned instead of propagating it.
                decoded = defaultValue;
            }

            result = decoded;
        } else {
            result = defaultValue;
        }

        return result;
    }

    public void removeValue(String key) {
        getRepository().edit().remove(key).apply();
    }
}
