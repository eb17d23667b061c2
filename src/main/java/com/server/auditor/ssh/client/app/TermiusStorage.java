package com.server.auditor.ssh.client.app;

import android.os.Build;

import com.server.auditor.ssh.client.keystorage.EncryptedStorageFactory;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

import java.security.KeyStore;

/**
 * The app's encrypted key-value storage, kept in the key storage preferences file under the
 * Android key store.
 */
public final class TermiusStorage {

    private final KeyValueStorage keyValueStorage;

    TermiusStorage(RepositoryProvider provider) {
        KeyStore keyStore = loadAndroidKeyStore();
        keyValueStorage = new EncryptedStorageFactory().createStorage(keyStore, provider.createTermiusKeyStorage(), Build.VERSION.SDK_INT);
    }

    public static TermiusStorage getInstance() {
        return TermiusApplication.getInstance().getTermiusStorage();
    }

    /**
     * Null when the device has no usable Android key store; the storage factory then keeps an
     * empty repository in plain storage.
     */
    private static KeyStore loadAndroidKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore;
        } catch (Exception e) {
            return null;
        }
    }

    public KeyValueStorage getKeyValueStorage() {
        return keyValueStorage;
    }
}
