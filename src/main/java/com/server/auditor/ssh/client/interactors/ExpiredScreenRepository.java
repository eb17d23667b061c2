/*
 * Keeps the time the expired screen was last shown under a single key in the insensitive key-value
 * store. Its suspend-style methods finish at once and never suspend.
 */
package com.server.auditor.ssh.client.interactors;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.app.KeyValueRepository;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ExpiredScreenRepository {
    public static final Companion Companion = new Companion(null);
    private final KeyValueRepository insensitiveKeyValueRepository;

    public ExpiredScreenRepository(KeyValueRepository insensitiveKeyValueRepository) {
        this.insensitiveKeyValueRepository = insensitiveKeyValueRepository;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Returns -1 when nothing has been stored yet, so callers can tell "never shown" apart from
     * any real timestamp.
     */
    public final Object getLastShownExpiredScreenDate(Continuation<? super Long> continuation) {
        return Boxing.boxLong(insensitiveKeyValueRepository.getLong("IS_LAST_SHOWN_EXPIRED_SCREEN_DATE", -1L));
    }

    /**
     * apply updates the in-memory value at once and writes to disk in the background, so a
     * following get sees the new date; the continuation is unused.
     */
    public final Object setLastShownExpiredScreenDate(long date, Continuation<? super Unit> continuation) {
        SharedPreferences.Editor editor = insensitiveKeyValueRepository.edit();
        editor.putLong("IS_LAST_SHOWN_EXPIRED_SCREEN_DATE", date);
        editor.apply();
        return Unit.INSTANCE;
    }
}
