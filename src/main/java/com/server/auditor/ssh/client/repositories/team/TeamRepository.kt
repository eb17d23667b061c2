package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.KeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The account's team as the profile fetch stored it.
 */
class TeamRepository(private val keyValueRepository: KeyValueRepository, private val dispatcher: CoroutineDispatcher) {

    /**
     * Multikey needs a team whose members hold the team's key set (the new encryption).
     */
    suspend fun isMultikeyAvailable(): Boolean = withContext(dispatcher) {
        keyValueRepository.getBoolean("team_capabilities_available", false) && keyValueRepository.getBoolean("crypto_v5", false)
    }
}
