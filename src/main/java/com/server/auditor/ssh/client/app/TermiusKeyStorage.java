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

    /** The account's secret sealed for its key pair; null when none is stored. */
    public byte[] getPassword() {
        return stored(PASSWORD);
    }

    public void saveKeyPair(byte[] publicKey, byte[] privateKey) {
        storage.write(PUBLIC_KEY, publicKey);
        storage.write(PRIVATE_KEY, privateKey);
    }

    public void savePassword(byte[] password) {
        storage.write(PASSWORD, password);
    }

    private byte[] stored(String key) {
        byte[] value = storage.read(key, new byte[0]);
        return value.length == 0 ? null : value;
    }
}
