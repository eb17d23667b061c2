package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * What the account's plan allows. showCreateTeamPromotions comes only from the REST API and is
 * null when the server sends no value.
 */
data class AuthorizedFeaturesResponse(
    @SerializedName("can_sync")
    val canSync: Boolean,
    @SerializedName("can_share")
    val canShare: Boolean,
    @SerializedName("can_use_sftp")
    val canUseSftp: Boolean,
    @SerializedName("can_use_analytics")
    val canUseAnalytics: Boolean,
    @SerializedName("can_use_teams")
    val canUseTeams: Boolean,
    @SerializedName("show_create_team_promotions")
    val showCreateTeamPromotions: Boolean? = null
) : Serializable
