package com.server.auditor.ssh.client.app.changepassword;

import android.app.Activity;
import android.content.Context;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.applock.ApiKeyStorage;

/**
 * Ends the account's session on this device: the stored API key goes, and with it the logged-in
 * state.
 */
public final class LogoutHelper {

    private LogoutHelper() {
    }

    /**
     * After the cloud service confirmed the logout.
     */
    public static void onLogoutCompleted(Activity activity) {
        clearSession();
    }

    /**
     * When the user logs out from a screen (the cloud service's answer, if any, already came).
     */
    public static void logout(Context context) {
        clearSession();
    }

    /**
     * Without asking the cloud service, e.g. when the account was removed elsewhere.
     */
    public static void forceLogout(Activity activity) {
        clearSession();
    }

    private static void clearSession() {
        AppSettings settings = AppSettings.getInstance();
        ApiKeyStorage.INSTANCE.saveApiKey(settings.getKeyValueStorage(), null);
        settings.getPreferences().edit().remove("is_profile_active").remove("session_expired").apply();
        settings.getLoggedInLiveData();
        settings.getProfileActiveLiveData();
    }
}
