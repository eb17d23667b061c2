/*
 * Abstract contract for byte-valued key storage over a KeyValueRepository, where implementations
 * choose how keys and values are encoded. initialize prepares an implementation before use, and
 * read takes a default for keys with no value.
 */
package com.server.auditor.ssh.client.keystorage;

import com.server.auditor.ssh.client.app.KeyValueRepository;

public abstract class KeyValueStorage {

    public abstract KeyValueRepository getRepository();

    public abstract void initialize();

    public abstract byte[] read(String key, byte[] defaultValue);

    public abstract void delete(String key);

    /**
     * writeRaw stores under the key exactly as given. write may encode the key first, as
     * PlainKeyValueStorage does with hex.
     */
    public abstract void writeRaw(String key, byte[] value);

    public abstract void write(String key, byte[] value);

    // Default-argument bridge for read: bit 2 of the mask selects an empty default value
    public static byte[] readDefault(KeyValueStorage storage, String key, byte[] defaultValue, int mask, Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: read");
        } else {
            if ((mask & 2) != 0) {
                defaultValue = new byte[0];
            }

            return storage.read(key, defaultValue);
        }
    }
}
