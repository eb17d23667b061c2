package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The names of the features switched on for the account.
 */
data class FeatureTogglesResponse(
    @SerializedName("toggles")
    val toggles: List<String>?
) : Serializable
