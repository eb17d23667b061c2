package com.server.auditor.ssh.client.widget;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Prepares a swipe-to-refresh layout the way the list screens show it.
 */
public final class SwipeRefreshHelper {

    private SwipeRefreshHelper() {
    }

    public static void setup(SwipeRefreshLayout layout) {
        SwipeRefreshStyler.applyColors(layout);
    }
}
