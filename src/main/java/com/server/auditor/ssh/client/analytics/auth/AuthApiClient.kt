package com.server.auditor.ssh.client.analytics.auth

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The cloud service's sign-in call for an identity token from Google or Apple (through Firebase).
 */
interface AuthApiClient {

    @POST("api/v1/auth/social/")
    fun authenticate(@Body request: SocialAuthRequest): Call<SocialAuthResponse>
}

/** type: 1 Google, 2 Apple. */
class SocialAuthRequest(
    @SerializedName("token") val token: String,
    @SerializedName("email") val email: String,
    @SerializedName("type") val type: Int,
    @SerializedName("device_token") val deviceToken: String
)

class SocialAuthResponse(
    @SerializedName("username") val username: String?,
    @SerializedName("key") val key: String?,
    @SerializedName("salt") val salt: String?,
    @SerializedName("hmac_salt") val hmacSalt: String?
)
