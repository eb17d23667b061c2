package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse

/**
 * A page of the team's members and invited members.
 */
data class TeamMembersPage(
        @SerializedName("results") val results: List<TeamMemberEntry>
)

data class TeamMemberEntry(
        @SerializedName("email") val email: String
)

/**
 * The account as it stands once its team trial ended and it became a personal account.
 */
data class DeactivateTeamResponse(
        @SerializedName("bulk_account") val bulkAccount: BulkAccountResponse
)
