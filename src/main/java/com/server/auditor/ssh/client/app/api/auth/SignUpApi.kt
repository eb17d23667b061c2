/*
 * Creates an account on the cloud service in one blocking POST. The caller builds a SignUpRequest
 * with the e-mail, the SRP values, a reCAPTCHA token, two flags and a client string. signUp()
 * sends it as JSON and hands back the untouched response.
 */
package com.server.auditor.ssh.client.app.api.auth

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The cloud service's account creation. The password never leaves the device: the request
 * carries the SRP salt and verifier made from it.
 */
class SignUpApi {

    private val service: Service
        get() = RetrofitHelper.getRetrofit().create(Service::class.java)

    /**
     * A refused sign-up arrives as a non-2xx Response whose error body holds the server's reason.
     * Network failures throw IOException from execute() on the calling thread.
     */
    fun signUp(request: SignUpRequest): Response<ResponseBody> = service.signUp(request).execute()

    /**
     * Each property is written under the snake_case key in its SerializedName. The two flags go
     * out as JSON booleans, and client as a plain string.
     */
    class SignUpRequest(
        @SerializedName("email") val email: String,
        @SerializedName("srp_salt") val srpSalt: String,
        @SerializedName("srp_verifier") val srpVerifier: String,
        @SerializedName("recaptcha_token") val reCaptchaToken: String,
        @SerializedName("with_trial") val withTrial: Boolean,
        @SerializedName("is_single_sign_on") val isSingleSignOn: Boolean,
        @SerializedName("client") val client: String
    )

    interface Service {
        @POST("api/v1/auth/signup/")
        fun signUp(@Body request: SignUpRequest): Call<ResponseBody>
    }
}
