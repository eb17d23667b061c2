package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.annotations.SerializedName

/**
 * The body that ends a team trial: the team's shared objects, re-encrypted for the personal
 * account that keeps them.
 */
data class DeactivateTeamRequestBody(
    @SerializedName("terminal")
    val terminal: DeactivateTeamTerminalObjects
)
