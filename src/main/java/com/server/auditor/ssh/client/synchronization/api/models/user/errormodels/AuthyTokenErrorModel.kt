package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels

import com.google.gson.annotations.SerializedName

/**
 * The body of a login the server refused for a missing or wrong one-time code: the messages about
 * the code.
 */
class AuthyTokenErrorModel {

    @SerializedName("authy_token")
    var authyErrors: Array<String> = emptyArray()
}
