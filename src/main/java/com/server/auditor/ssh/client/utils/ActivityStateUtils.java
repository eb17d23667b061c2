package com.server.auditor.ssh.client.utils;

import android.app.Activity;

/**
 * Remembers which of the app's screens was stopped last.
 */
public final class ActivityStateUtils {

    private static volatile String lastStoppedActivity;

    private ActivityStateUtils() {
    }

    public static void onStopped(Activity activity) {
        lastStoppedActivity = activity.getClass().getName();
    }

}
