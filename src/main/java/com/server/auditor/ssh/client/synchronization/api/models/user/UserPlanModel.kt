package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/**
 * The user's plan as reported to analytics at login.
 */
data class UserPlanModel(
    @SerializedName("plan_type")
    val planType: String?,
    @SerializedName("user_id")
    val userId: Long?
)
