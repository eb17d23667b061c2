/*
 * Holds phones to portrait by reading the isTablet boolean resource for the current configuration;
 * only when it is false does configure change the activity's requested orientation, so tablets
 * keep their default.
 */
package com.server.auditor.ssh.client.utils.screen;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.server.auditor.ssh.client.R;

/**
 * Phones are held to portrait; tablets turn freely.
 */
public final class ScreenConfigurator {

    private ScreenConfigurator() {
    }

    public static void configure(Activity activity) {
        if (!activity.getResources().getBoolean(R.bool.isTablet)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
