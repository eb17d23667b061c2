package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.text.TextUtils;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.KeyValueRepository;

/**
 * Keeps the account's paid features in line with its licence: once the cloud service reported the
 * subscription or trial expired (an expired-screen type is stored), the profile stops being
 * active, which closes the features the main screen gates on it.
 */
final class LicenseStatusChecker {

    private LicenseStatusChecker() {
    }

    static void check(Activity activity, KeyValueRepository preferences) {
        if (!AppSettings.getInstance().isLoggedIn()) {
            return;
        }
        if (!TextUtils.isEmpty(preferences.getString("expired_screen_type", ""))
                && preferences.getBoolean("is_profile_active", false)) {
            preferences.edit().putBoolean("is_profile_active", false).apply();
            AppSettings.getInstance().getProfileActiveLiveData();
        }
    }
}
