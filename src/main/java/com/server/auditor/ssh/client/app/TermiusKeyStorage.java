package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

/**
 * The account's key pair and its verified password, kept in the app's encrypted key storage.
 */
public final class TermiusKeyStorage {

    public static final String PUBLIC_KEY = "termius_key_pair_public";
    public static final String PRIVATE_KEY = "termius_key_pair_private";
    public static final String PASSWORD = "termius_key_pair_password";

    private final KeyValueStorage storage;

    public TermiusKeyStorage(KeyValueStorage storage) {
        this.storage = storage;
    }

    /** Null when no key pair is stored. */
    public byte[] getPublicKey() {
        return stored(PUBLIC_KEY);
    }

    /** Null when no key pair is stored. */
    public byte[] getPrivateKey() {
        return stored(PRIVATE_KEY);
    }

    public void savePassword(byte[] password) {
        storage.write(PASSWORD, password);
    }

    private byte[] stored(String key) {
        byte[] value = storage.read(key, new byte[0]);
        return value.length == 0 ? null : value;
    }
}
