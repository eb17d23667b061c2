/*
 * Implements the new-crypto analytics repository by forwarding the screen-opened event to the
 * injected AnalyticsTracker; it holds no other state.
 */
package com.server.auditor.ssh.client.interactors

import com.server.auditor.ssh.client.repositories.NewCryptoAnalyticsRepository
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker

/**
 * The in-app messages' analytics events.
 */
class NotificationsApi(private val analyticsTracker: AnalyticsTracker) : NewCryptoAnalyticsRepository {
    override fun trackNewCryptoScreenOpened() {
        analyticsTracker.onNewCryptoScreenOpened()
    }
}
