/*
 * Sends two blocking POSTs to the cloud service through Retrofit: a log-in carrying the caller's
 * UserAuthModel, and a password-reset request carrying only an e-mail address. Both calls run
 * execute() on the calling thread, so callers must keep them off the main thread.
 */
package com.server.auditor.ssh.client.app.api.auth

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The cloud service's REST log-in (the legacy path, with the password hex-encoded) and its
 * password-reset request, at the base address of the moment.
 */
class LoginApi {

    /**
     * This getter asks RetrofitHelper for a Retrofit instance and builds a new Service on every
     * access; nothing is cached in this class.
     */
    private val service: Service
        get() = RetrofitHelper.getRetrofit().create(Service::class.java)

    /**
     * The raw Response is returned, so a rejected log-in comes back as a non-2xx result with a
     * null body. Only transport failures throw, as IOException from execute().
     */
    fun login(model: UserAuthModel): Response<AuthResponseModel> = service.login(model).execute()

    fun resetPassword(email: String): Response<ResponseBody> =
        service.resetPassword(PasswordResetRequest(email)).execute()

    /**
     * Gson writes this as a JSON object with the single key "email".
     */
    class PasswordResetRequest(@SerializedName("email") val email: String)

    interface Service {
        @POST("api/v1/auth/login/")
        fun login(@Body model: UserAuthModel): Call<AuthResponseModel>

        @POST("api/v1/auth/password-reset/")
        fun resetPassword(@Body request: PasswordResetRequest): Call<ResponseBody>
    }
}
