package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import com.google.gson.annotations.SerializedName

/**
 * The body of a login the server refused because the app is older than it accepts. Its text is
 * the server's message, shown to the user as it is.
 */
class MinimalVersionErrorModel {

    @SerializedName("message")
    var message: String? = null

    override fun toString(): String = message.orEmpty()
}
