/*
 * Static-only helper; the private constructor blocks instances.
 */
package com.server.auditor.ssh.client.widget;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.R;

/**
 * Gives a swipe-to-refresh spinner the app's colours.
 */
public final class SwipeRefreshStyler {

    private SwipeRefreshStyler() {
    }

    public static void applyColors(SwipeRefreshLayout layout) {
        // Passing a single resource keeps the progress spinner one colour throughout.
        layout.setColorSchemeResources(R.color.palette_green);
    }
}
