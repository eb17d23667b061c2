package com.server.auditor.ssh.client.navigation;

import android.app.Activity;

import com.server.auditor.ssh.client.app.KeyValueRepository;

/**
 * Shows the trial-expired screen when the account response named an expired screen.
 */
public final class TrialExpiryChecker {

    private TrialExpiryChecker() {
    }

    /**
     * Returns whether the screen was shown.
     */
    public static boolean check(Activity activity, KeyValueRepository repository) {
        String expiredScreenType = repository.getString("expired_screen_type", "");
        if (expiredScreenType == null || expiredScreenType.isEmpty()) {
            return false;
        }
        TermiusTrialExpiredActivity.start(activity);
        return true;
    }
}
