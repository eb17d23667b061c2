/*
 * Forwards submission, selection and display events to the injected AnalyticsTracker, one call per
 * method; logCommentEvent sends a status together with a free-text comment.
 */
package com.server.auditor.ssh.client.interactors;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

public final class AnalyticsReporter {
    private final AnalyticsTracker avoAnalytics;

    public AnalyticsReporter(AnalyticsTracker avoAnalytics) {
        this.avoAnalytics = avoAnalytics;
    }

    /**
     * The comment is handed to the tracker unchanged, with no check here for null or empty text.
     */
    public final void logCommentEvent(int status, String comment) {
        this.avoAnalytics.reportSubmittedWithComment(status, comment);
    }

    public final void logEventP(int action) {
        this.avoAnalytics.reportSelected(action);
    }

    public final void logEventS(int status) {
        this.avoAnalytics.reportSubmitted(status);
    }

    public final void logEventN() {
        this.avoAnalytics.reportShown();
    }
}
