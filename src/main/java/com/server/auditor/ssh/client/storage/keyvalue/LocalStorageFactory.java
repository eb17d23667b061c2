/*
 * Each create call wraps the context's default shared preferences in a new key-value repository,
 * so every repository made here reads and writes the same preferences file.
 */
package com.server.auditor.ssh.client.storage.keyvalue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.app.SharedPreferencesRepository;

/**
 * The app's main settings: its default preferences file.
 */
public final class LocalStorageFactory {
    public KeyValueRepository create(Context context) {
        return new SharedPreferencesRepository(PreferenceManager.getDefaultSharedPreferences(context));
    }
}
