/*
 * Reads the stored expired-screen type string and reports it to the callback, putting an empty
 * string in place of a missing or null value. Each call to readExpiredScreenType reads the
 * repository again, so later writes show up on the next call.
 */
package com.server.auditor.ssh.client.expiry.screens;

import com.server.auditor.ssh.client.app.KeyValueRepository;

import kotlin.jvm.internal.Intrinsics;

public final class ExpiredScreenReader {
    private final KeyValueRepository repository;
    private final ExpiredScreenReaderCallback callback;

    public ExpiredScreenReader(KeyValueRepository insensitiveKeyValueRepository, ExpiredScreenReaderCallback callback) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.repository = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    public final void readExpiredScreenType() {
        // This is the same key that ExpiredScreenRouter compares and ExpiredScreenTypeNotifier
        // forwards; an empty result means nothing is stored.
        String savedExpiredScreenType = this.repository.getString("expired_screen_type", "");

        String expiredScreenType = savedExpiredScreenType != null
                ? savedExpiredScreenType
                : "";

        this.callback.onExpiredScreenTypeRead(expiredScreenType);
    }

    public interface ExpiredScreenReaderCallback {
        void onExpiredScreenTypeRead(String expiredScreenType);
    }
}
