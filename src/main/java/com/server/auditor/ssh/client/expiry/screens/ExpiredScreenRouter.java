/*
 * Chooses which expired-subscription screen, if any, to show. routeExpiredScreen first asks the
 * feature toggle, and only when it is on does it read the stored expired-screen type. The two
 * trial-team-owner types lead to onTrialTeamOwnerStatusReceived with a flag, and everything else
 * leads to onNoExpiredScreen. Exactly one callback method fires per call, and it fires before the
 * method returns Unit.
 */
package com.server.auditor.ssh.client.expiry.screens;

import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.utils.FeatureToggleHelper;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

public final class ExpiredScreenRouter {
    private final FeatureToggleHelper featureToggleHelper;
    private final KeyValueRepository repository;
    private final ExpiredScreenRouteCallback callback;

    public ExpiredScreenRouter(
            FeatureToggleHelper featureToggleHelper,
            KeyValueRepository insensitiveKeyValueRepository,
            ExpiredScreenRouteCallback callback
    ) {
        Intrinsics.checkNotNullParameter(featureToggleHelper, "featureToggleHelper");
        Intrinsics.checkNotNullParameter(insensitiveKeyValueRepository, "insensitiveKeyValueRepository");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.featureToggleHelper = featureToggleHelper;
        this.repository = insensitiveKeyValueRepository;
        this.callback = callback;
    }

    public final Object routeExpiredScreen(Continuation<? super Unit> continuation) {

        if (this.featureToggleHelper.isEnabled()) {

            // Only the two exact strings below are routed; an empty or unknown value, including
            // the "" default when nothing is stored, falls through to onNoExpiredScreen.
            String expiredScreenType = this.repository.getString("expired_screen_type", "");

            if (Intrinsics.areEqual(expiredScreenType, "SUBSCRIBED_TRIAL_TEAM_OWNER")) {

                // For example, "SUBSCRIBED_TRIAL_TEAM_OWNER" gives false here, while the longer
                // variant ending in _WITHOUT_MEMBERS_AND_SHARED_GROUPS gives true below.
                this.callback.onTrialTeamOwnerStatusReceived(false);
            } else if (Intrinsics.areEqual(expiredScreenType, "SUBSCRIBED_TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS")) {
                this.callback.onTrialTeamOwnerStatusReceived(true);
            } else {
                this.callback.onNoExpiredScreen();
            }
        } else {

            // With the toggle off, the stored type is not read at all.
            this.callback.onNoExpiredScreen();
        }

        return Unit.INSTANCE;
    }

    public interface ExpiredScreenRouteCallback {
        void onNoExpiredScreen();

        void onTrialTeamOwnerStatusReceived(boolean hasNoMembersAndSharedGroups);
    }
}
