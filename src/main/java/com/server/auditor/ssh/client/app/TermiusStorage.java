package com.server.auditor.ssh.client.app;

import android.os.Build;

import com.server.auditor.ssh.client.applock.AppLockMigration;
import com.server.auditor.ssh.client.applock.AppLockMigrationRunner;
import com.server.auditor.ssh.client.applock.KeyStoreMigration;
import com.server.auditor.ssh.client.applock.PinCode6LengthMigration;
import com.server.auditor.ssh.client.keystorage.EncryptedStorageFactory;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;
import com.server.auditor.ssh.client.pincode.PinCodeStorageFactory;

import java.security.KeyStore;

/**
 * The app's encrypted key-value storage, kept in the key storage preferences file under the
 * Android key store. On creation it runs the key store migrations that have not run yet: they move
 * the lock settings out of the main preferences (on a new install they store the lock as off).
 * Beside it, the lock storage (the app lock preferences file) keeps the lock screen's timed
 * lockout, with its own migrations.
 */
public final class TermiusStorage {

    private static final String MIGRATION_VERSION_KEY = "preferences_version";

    private final KeyValueStorage keyValueStorage;

    private final KeyValueStorage lockStorage;

    TermiusStorage(RepositoryProvider provider) {
        KeyStore keyStore = loadAndroidKeyStore();
        KeyValueRepository repository = provider.createTermiusKeyStorage();
        keyValueStorage = new EncryptedStorageFactory().createStorage(keyStore, repository, Build.VERSION.SDK_INT);
        // Only appended to: the stored version is an index into this array.
        KeyStoreMigration[] migrations = {new AppLockMigration(), new PinCode6LengthMigration()};
        int version = repository.getInt(MIGRATION_VERSION_KEY, 0);
        for (int i = version; i < migrations.length; i++) {
            migrations[i].migrate(keyStore, keyValueStorage, provider.createLocalStorage());
        }
        repository.edit().putInt(MIGRATION_VERSION_KEY, migrations.length).apply();
        lockStorage = new PinCodeStorageFactory().createStorage(keyStore, provider.createAppLockRepository(), Build.VERSION.SDK_INT);
        new AppLockMigrationRunner(keyStore, lockStorage).runMigrations();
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

    public KeyValueStorage getLockStorage() {
        return lockStorage;
    }
}
