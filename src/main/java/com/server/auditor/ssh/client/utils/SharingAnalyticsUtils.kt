package com.server.auditor.ssh.client.utils

import timber.log.Timber

/**
 * Notes sharing events for analytics.
 */
object SharingAnalyticsUtils {

    fun onSharedIdentitySaved(localId: Long) {
        Timber.i("shared identity saved: %d", localId)
    }
}
