package com.server.auditor.ssh.client.app

import com.server.auditor.ssh.client.feedback.rateus.RateUsInteractor
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker

/**
 * The app's shared services that are not database or sync adapters.
 */
class AppComponents {
    companion object {
        fun getRateUsInteractor(): RateUsInteractor =
            RateUsInteractor(AppSettings.getInstance().preferences, AnalyticsTracker.getInstance())
    }
}
