/*
 * Gson fills this from the server's trial JSON by the SerializedName keys; the dates, plan and
 * status stay nullable strings, unparsed.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class TrialResponse(
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("start_date")
    val startDate: String?,
    @SerializedName("end_date")
    val endDate: String?,
    @SerializedName("plan")
    val plan: String?,
    @SerializedName("status")
    val status: String?
) : Serializable
