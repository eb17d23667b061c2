package com.server.auditor.ssh.client.utils;

import android.content.res.Resources;

/**
 * Sizes between density-independent pixels and the screen's pixels.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
