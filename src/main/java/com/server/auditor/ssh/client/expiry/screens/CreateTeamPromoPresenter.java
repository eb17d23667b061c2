/*
 * Decides whether a create-team promotion should be visible by reading one boolean flag from the
 * key-value repository and passing it straight to the callback.
 */
package com.server.auditor.ssh.client.expiry.screens;

import com.server.auditor.ssh.client.app.KeyValueRepository;

import kotlin.jvm.internal.Intrinsics;

public final class CreateTeamPromoPresenter {

    private final KeyValueRepository repository;
    private final CreateTeamPromoCallback callback;

    public CreateTeamPromoPresenter(KeyValueRepository insensitiveKeyValueRepository, CreateTeamPromoCallback callback) {
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.repository = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    public final void checkCreateTeamPromo() {
        // The default of true means the promo counts as visible until something stores false under
        // this key, including when the key has never been written.
        boolean isCreateTeamPromoAvailable = this.repository.getBoolean("authorized_feature_show_create_team_promo", true);
        this.callback.onCreateTeamPromoVisibilityReceived(isCreateTeamPromoAvailable);

    }

    public interface CreateTeamPromoCallback {
        void onCreateTeamPromoVisibilityReceived(boolean needToShow);
    }
}
