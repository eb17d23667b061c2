/*
 * Sets the lock time and lock time multiplier entries in the app-lock encrypted storage to "0",
 * stored as UTF-8 text.
 */
package com.server.auditor.ssh.client.applock;

import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

import java.nio.charset.Charset;
import java.security.KeyStore;

import kotlin.text.Charsets;

public final class LockTimeDefaultsMigration implements AppLockMigrationRunner.Migration {
    @Override
    public void migrate(KeyStore keyStore, KeyValueStorage appLockEncryptedStorage) {
        Charset charset = Charsets.UTF_8;
        byte[] bytes = "0".getBytes(charset);
        // Plain overwrites, so running this again gives the same result.
        appLockEncryptedStorage.write("locked_time_key", bytes);
        bytes = "0".getBytes(charset);
        appLockEncryptedStorage.write("lock_time_multiplier_key", bytes);
    }
}
