/*
 * Creates the KeyValueRepository backed by the private "app_lock_storage" SharedPreferences file.
 */
package com.server.auditor.ssh.client.applock;

import android.content.Context;
import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.app.SharedPreferencesRepository;

public final class AppLockRepositoryFactory {
    public static final Companion Companion = new Companion();

    public KeyValueRepository createAppLockRepository(Context context) {
        String storageName = "app_lock_storage";
        // MODE_PRIVATE limits the file to this app, and calls with the same name get the same
        // preferences instance.
        SharedPreferences preferences = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
        return new SharedPreferencesRepository(preferences);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
