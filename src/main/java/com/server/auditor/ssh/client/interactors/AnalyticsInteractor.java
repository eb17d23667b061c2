/*
 * Maps three methods onto AnalyticsTracker calls; the class holds only the tracker, and its
 * companion has no members.
 */
package com.server.auditor.ssh.client.interactors;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AnalyticsInteractor {
    public static final Companion Companion = new Companion(null);
    private final AnalyticsTracker avoAnalytics;

    public AnalyticsInteractor(AnalyticsTracker avoAnalytics) {
        this.avoAnalytics = avoAnalytics;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Always sends the fixed arguments 3 and false, so callers cannot vary them.
     */
    public final void logPrimaryEvent() {
        avoAnalytics.reportStatus(3, false);
    }

    public final void logSecondaryEvent() {
        avoAnalytics.reportOpened();
    }

    public final void logTertiaryEvent() {
        avoAnalytics.reportClosed();
    }
}
