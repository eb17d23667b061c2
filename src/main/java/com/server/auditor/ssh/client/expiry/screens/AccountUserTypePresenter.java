/*
 * Reads the saved account user type from the key-value repository and hands it to the callback,
 * turning a missing value into an empty string. The caller builds the presenter with a repository
 * and a callback, then calls loadAccountUserType. That method reports on the calling thread before
 * it returns Unit.
 */
package com.server.auditor.ssh.client.expiry.screens;

import com.server.auditor.ssh.client.app.KeyValueRepository;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AccountUserTypePresenter {

    public static final Companion Companion = new Companion(null);
    private final KeyValueRepository repository;
    private final AccountUserTypeCallback callback;

    public AccountUserTypePresenter(KeyValueRepository insensitiveKeyValueRepository, AccountUserTypeCallback callback) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.repository = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    public final Object loadAccountUserType() {

        // The "" default covers an absent key, and the null check below also covers a stored null,
        // so the callback is never passed null.
        String savedUserType = this.repository.getString("key_account_user_type", "");

        String userType = savedUserType != null
                ? savedUserType
                : "";

        this.callback.onAccountUserTypeReceived(userType);

        return Unit.INSTANCE;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public interface AccountUserTypeCallback {
        void onAccountUserTypeReceived(String userType);
    }
}
