package com.server.auditor.ssh.client.app.api.auth

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The signed-in account's two-factor set-up on the cloud service: a new authenticator-app secret,
 * turning it on with a code made from it, and turning two-factor off with a code.
 */
class TwoFactorApi {

    private val service: Service
        get() = RetrofitHelper.getAuthRetrofit(AppSettings.getInstance().apiKey).create(Service::class.java)

    fun createTotpSecret(): Response<TotpSecret> = service.createTotpSecret().execute()

    fun enable(code: String): Response<ResponseBody> = service.enable(CodeRequest(code)).execute()

    fun disable(code: String): Response<ResponseBody> = service.disable(CodeRequest(code)).execute()

    class TotpSecret(@SerializedName("secret") val secret: String?)

    class CodeRequest(@SerializedName("code") val code: String)

    interface Service {
        @POST("api/v1/account/2fa/totp/")
        fun createTotpSecret(): Call<TotpSecret>

        @POST("api/v1/account/2fa/totp/enable/")
        fun enable(@Body request: CodeRequest): Call<ResponseBody>

        @POST("api/v1/account/2fa/disable/")
        fun disable(@Body request: CodeRequest): Call<ResponseBody>
    }
}
