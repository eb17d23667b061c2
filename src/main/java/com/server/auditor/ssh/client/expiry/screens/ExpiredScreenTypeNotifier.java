/*
 * Exposes the stored expired-screen type in two ways. loadExpiredScreenType reads it once and
 * passes it to the callback, with a null turned into an empty string. registerPreferenceListener
 * lets a caller hear about later changes to the underlying shared preferences. Together they let a
 * caller read the current value and then react when preferences change, and both act on the same
 * repository and return Unit.
 */
package com.server.auditor.ssh.client.expiry.screens;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.KeyValueRepository;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ExpiredScreenTypeNotifier {
    public static final Companion Companion = new Companion(null);
    private final KeyValueRepository repository;
    private final ExpiredScreenTypeCallback callback;

    public ExpiredScreenTypeNotifier(KeyValueRepository insensitiveKeyValueRepository, ExpiredScreenTypeCallback callback) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.repository = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    public final Object loadExpiredScreenType() {

        String savedExpiredScreenType = repository.getString("expired_screen_type", "");

        String expiredScreenType = savedExpiredScreenType != null
                ? savedExpiredScreenType
                : "";

        this.callback.onExpiredScreenTypeReceived(expiredScreenType);

        return Unit.INSTANCE;
    }

    public final Object registerPreferenceListener(
            Function2<? super SharedPreferences, ? super String, Unit> listener
    ) {

        KeyValueRepository KeyValueRepository = this.repository;

        // A null listener is passed on as null. Otherwise the Kotlin function is wrapped in a
        // lambda that forwards each (preferences, key) pair unchanged. The wrapper does no key
        // filtering, so any check for expired_screen_type is up to the listener.
        KeyValueRepository.registerOnSharedPreferenceChangeListener(
                listener == null ? null : (sharedPreferences, key) -> dispatchPreferenceChange(listener, sharedPreferences, key)
        );

        return Unit.INSTANCE;
    }

    private static final void dispatchPreferenceChange(
            Function2<? super SharedPreferences, ? super String, Unit> listener,
            SharedPreferences sharedPreferences,
            String key
    ) {
        listener.invoke(sharedPreferences, key);
    }

    public interface ExpiredScreenTypeCallback {
        void onExpiredScreenTypeReceived(String expiredScreenType);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
