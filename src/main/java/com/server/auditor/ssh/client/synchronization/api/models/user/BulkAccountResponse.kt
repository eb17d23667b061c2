package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The account's state as the server reports it after sign-in or on request. Each part is null
 * when the server leaves it out (no trial, no team, …).
 */
data class BulkAccountResponse(
    @SerializedName("trial")
    val trial: TrialResponse?,
    @SerializedName("student")
    val student: StudentResponse?,
    @SerializedName("personal_subscription")
    val personalSubscription: PersonalSubscriptionResponse?,
    @SerializedName("team_subscription")
    val teamSubscription: TeamSubscriptionResponse?,
    @SerializedName("account")
    val account: AccountResponse?,
    @SerializedName("team")
    val team: TeamResponse?
) : Serializable
