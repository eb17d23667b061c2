package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/**
 * The body of a REST login. password is the password's bytes hex-encoded; the OTP and Firebase
 * tokens are left out when null.
 */
data class UserAuthModel(
    @SerializedName("username")
    val username: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("otp_token")
    val otpToken: String?,
    @SerializedName("firebase_token")
    val firebaseToken: String?
)
