package com.server.auditor.ssh.client.app.repository

import com.server.auditor.ssh.client.applock.ApiKeyStorage
import com.server.auditor.ssh.client.keystorage.KeyValueStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/**
 * The API key this device keeps for the signed-in account, or null.
 */
class AppApiKeyRepository(private val keyValueStorage: KeyValueStorage) {

    fun getApiKey(): ApiKey? = ApiKeyStorage.INSTANCE.loadApiKey(keyValueStorage)
}
