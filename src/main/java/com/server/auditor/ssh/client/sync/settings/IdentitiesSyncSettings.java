/*
 * Stores whether identities are synchronised, under a key taken from the app's string resources
 * rather than a literal. setSyncIdentitiesEnabled writes the boolean with apply and returns Unit
 * straight away.
 */
package com.server.auditor.ssh.client.sync.settings;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.app.TermiusApplication;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class IdentitiesSyncSettings {
    private final KeyValueRepository repository;

    public IdentitiesSyncSettings(KeyValueRepository insensitiveKeyValueRepository) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        this.repository = insensitiveKeyValueRepository;
    }

    public final Object setSyncIdentitiesEnabled(boolean syncEnabled, Continuation<? super Unit> continuation) {

        // The key is looked up through the application context on every call, so that context must
        // already exist when this runs.
        this.repository.edit()
                .putBoolean(TermiusApplication.getTermiusAppContext().getString(R.string.settings_key_sync_identities), syncEnabled)
                .apply();

        return Unit.INSTANCE;
    }
}
