package com.server.auditor.ssh.client.repositories

/**
 * Records what the user does with the new encryption.
 */
interface NewCryptoAnalyticsRepository {
    fun trackNewCryptoScreenOpened()
}
