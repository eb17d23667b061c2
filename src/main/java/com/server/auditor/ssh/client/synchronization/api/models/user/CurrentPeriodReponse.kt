package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A billing period, start and end as the server's date-time text.
 */
data class CurrentPeriodReponse(
    @SerializedName("from")
    val from: String?,
    @SerializedName("until")
    val until: String?
) : Serializable
