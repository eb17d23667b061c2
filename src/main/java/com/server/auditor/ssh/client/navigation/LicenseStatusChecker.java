package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.expiry.screens.ExpiredScreenRouter;
import com.server.auditor.ssh.client.interactors.ExpiredScreenRepository;
import com.server.auditor.ssh.client.utils.FeatureToggleHelper;

import java.util.Arrays;

/**
 * Keeps the account's paid features in line with its licence: once the cloud service reported the
 * subscription or trial expired (an expired-screen type is stored), the profile stops being
 * active, which closes the features the main screen gates on it, and the screen for that type
 * opens: the blocking team screens each time, the plan chooser until a plan was chosen (the trial
 * promo marked shown), a premium user's expired team trial once a day. While a signed-in
 * account's plan is not known yet, the wait for its profile shows instead.
 */
final class LicenseStatusChecker {

    static final String TEAM_TRIAL_MEMBER = "TRIAL_TEAM_MEMBER";
    static final String TEAM_SUBSCRIPTION = "TEAM_SUBSCRIPTION_EXPIRED";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private LicenseStatusChecker() {
    }

    static void check(Activity activity, KeyValueRepository preferences) {
        if (!AppSettings.getInstance().isLoggedIn()) {
            return;
        }
        String expiredScreenType = preferences.getString("expired_screen_type", "");
        if (!TextUtils.isEmpty(expiredScreenType)
                && preferences.getBoolean("is_profile_active", false)) {
            preferences.edit().putBoolean("is_profile_active", false).apply();
            AppSettings.getInstance().getProfileActiveLiveData();
        }
        if (activity.isFinishing() || !((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        if (preferences.getString("key_account_user_type", null) == null
                && Arrays.asList("processing", "offline", "failed").contains(AppSettings.getInstance().getBulkAccountResult().getValue())) {
            activity.startActivity(new Intent(activity, FetchingAccountActivity.class));
        } else if (TEAM_TRIAL_MEMBER.equals(expiredScreenType)) {
            activity.startActivity(new Intent(activity, TeamTrialExpiredActivity.class));
        } else if (TEAM_SUBSCRIPTION.equals(expiredScreenType)) {
            activity.startActivity(new Intent(activity, TeamSubscriptionExpiredActivity.class));
        } else if (!TextUtils.isEmpty(expiredScreenType)) {
            new ExpiredScreenRouter(new FeatureToggleHelper(), preferences, new ExpiredScreenRouter.ExpiredScreenRouteCallback() {
                @Override
                public void onNoExpiredScreen() {
                    if (!expiredScreenType.startsWith("SUBSCRIBED_") && !preferences.getBoolean("IS_TRIAL_PROMO_SHOWED", false)) {
                        TermiusTrialExpiredActivity.start(activity);
                    }
                }

                @Override
                public void onTrialTeamOwnerStatusReceived(boolean hasNoMembersAndSharedGroups) {
                    ExpiredScreenRepository shown = new ExpiredScreenRepository(preferences);
                    long now = System.currentTimeMillis();
                    if (now - (Long) shown.getLastShownExpiredScreenDate(null) >= DAY) {
                        shown.setLastShownExpiredScreenDate(now, null);
                        TermiusTrialExpiredActivity.startPremiumTeamTrialExpired(activity);
                    }
                }
            }).routeExpiredScreen(null);
        }
    }
}
