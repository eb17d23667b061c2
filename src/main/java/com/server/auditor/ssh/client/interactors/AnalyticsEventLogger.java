/*
 * Forwards five UI events to the injected AnalyticsTracker with one tracker call per method and
 * keeps no state of its own.
 */
package com.server.auditor.ssh.client.interactors;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

public final class AnalyticsEventLogger {
    private final AnalyticsTracker avoAnalytics;

    public AnalyticsEventLogger(AnalyticsTracker avoAnalytics) {
        this.avoAnalytics = avoAnalytics;
    }

    public final void logEventK() {
        avoAnalytics.reportDismissed();
    }

    public final void logEventN() {
        avoAnalytics.reportShown();
    }

    /**
     * The action value is passed on as given, with no range check here.
     */
    public final void logEventP(int action) {
        avoAnalytics.reportSelected(action);
    }

    public final void logEventQ(int action) {
        avoAnalytics.reportChanged(action);
    }

    public final void logEventS(int status) {
        avoAnalytics.reportSubmitted(status);
    }
}
