/*
 * Records that the trial promotion has been shown by writing true under a fixed boolean key;
 * nothing in this class reads or clears that flag.
 */
package com.server.auditor.ssh.client.expiry.screens;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.KeyValueRepository;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class TrialPromoMarker {
    private final KeyValueRepository repository;

    public TrialPromoMarker(KeyValueRepository insensitiveKeyValueRepository) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        this.repository = insensitiveKeyValueRepository;
    }

    public final Object markTrialPromoShown() {

        SharedPreferences.Editor editor = this.repository.edit();

        Intrinsics.checkExpressionValueIsNotNull(editor, "editor");

        editor.putBoolean("IS_TRIAL_PROMO_SHOWED", true);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees true.
        editor.apply();

        return Unit.INSTANCE;
    }
}
