package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.KeyValueRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The account's team as the profile fetch stored it.
 */
class TeamRepository(private val keyValueRepository: KeyValueRepository, private val dispatcher: CoroutineDispatcher) {

    /**
     * Multikey is a team's: an account in a team can use it.
     */
    suspend fun isMultikeyAvailable(): Boolean = withContext(dispatcher) {
        keyValueRepository.getBoolean("team_capabilities_available", false)
    }
}
