package com.server.auditor.ssh.client.utils;

import android.app.Activity;

/**
 * Told when one of the app's screens stops; nothing reads it.
 */
public final class ActivityStateUtils {

    private ActivityStateUtils() {
    }

    public static void onStopped(Activity activity) {
    }

}
