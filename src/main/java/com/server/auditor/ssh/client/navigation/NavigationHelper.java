package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.WindowManager;

/**
 * Window settings a screen takes from the preferences when it comes back to the front.
 */
public final class NavigationHelper {

    private NavigationHelper() {
    }

    /**
     * The secure-screen setting keeps the screen out of screenshots and the recent-apps preview.
     */
    public static void applyFromPreferences(Activity activity, SharedPreferences preferences) {
        if (preferences.getBoolean("secure_screen", false)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
