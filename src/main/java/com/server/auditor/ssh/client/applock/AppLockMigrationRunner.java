/*
 * Runs the registered app-lock migrations in order, each once, and tracks progress as an integer
 * version in the encrypted storage's SharedPreferences. The version equals the number of
 * migrations already applied. Appending a migration to the array therefore makes it run on the
 * next call while earlier ones are skipped.
 */
package com.server.auditor.ssh.client.applock;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.keystorage.KeyValueStorage;

import java.security.KeyStore;

public final class AppLockMigrationRunner {
    public static final Companion Companion = new Companion();

    private final KeyStore keyStore;

    private final KeyValueStorage storage;

    /**
     * Array position defines the run order and version, so new entries belong at the end.
     */
    private final Migration[] migrations;

    public AppLockMigrationRunner(KeyStore keyStore, KeyValueStorage appLockEncryptedStorage) {
        this.keyStore = keyStore;
        this.storage = appLockEncryptedStorage;
        this.migrations = new Migration[]{new LockTimeDefaultsMigration()};
    }

    // Runs every migration after the stored version, then stores the number of migrations as the new version
    public final void runMigrations() {
        SharedPreferences preferences = this.storage.getRepository();
        int lastMigrationVersion = preferences.getInt("preferences_version", 0);
        Migration[] migrationList = this.migrations;
        // Already up to date: nothing runs and nothing is written.
        if (lastMigrationVersion == migrationList.length) {
            return;
        }

        int migrationListSize = migrationList.length;
        if (lastMigrationVersion < migrationListSize) {
            // Example: stored version 0 with one migration runs index 0, then stores 1.
            int index = lastMigrationVersion;

            do {
                int next = index + 1;
                migrations[index].migrate(keyStore, this.storage);
                index = next;
            } while (index < migrationListSize);
        }

        preferences.edit().putInt("preferences_version", this.migrations.length).apply();
    }

    public interface Migration {
        void migrate(KeyStore keyStore, KeyValueStorage appLockEncryptedStorage);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
