package com.server.auditor.ssh.client.expiry.teammembers

import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.repositories.team.FetchTeamMembersApiRepository
import com.server.auditor.ssh.client.repositories.team.FetchTeamMembersApiRepository.FetchTeamMembersResult

/**
 * Loads the team's members from the cloud and tells the callback what came of it.
 */
class TeamMembersLoader(
    private val repository: FetchTeamMembersApiRepository,
    private val callback: Callback
) {

    suspend fun load() {
        when (val result = repository.fetchTeamMembers()) {
            is FetchTeamMembersResult.Success -> callback.onTeamMembersLoaded(result.teamMembers)
            is FetchTeamMembersResult.Idle -> callback.onPurchaseError()
            else -> callback.onCloseClicked()
        }
    }

    /**
     * The presenters name the two failures after the screen actions they answer with.
     */
    interface Callback {
        fun onTeamMembersLoaded(teamMembers: List<TeamMember>)

        /** The cloud refused the list, or its answer could not be read. */
        fun onCloseClicked()

        /** The cloud could not be reached. */
        fun onPurchaseError()
    }
}
