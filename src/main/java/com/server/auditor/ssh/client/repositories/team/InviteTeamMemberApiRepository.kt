/*
 * Posts the e-mail and role to the invite endpoint on the IO dispatcher and maps the outcome to
 * Result; the service's answer body is read only on a 400.
 */
package com.server.auditor.ssh.client.repositories.team

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.app.repository.AppApiKeyRepository
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import java.io.IOException

/**
 * Invites a colleague to the signed-in account's team by e-mail, with a role. A refused invite
 * keeps the service's answer as it came (JSON naming the refused field).
 */
class InviteTeamMemberApiRepository(private val appApiKeyRepository: AppApiKeyRepository) {

    sealed class Result {
        object Success : Result()
        class Error(val message: String) : Result()
        object NetworkError : Result()
        object Unknown : Result()
    }

    class InviteRequest(@SerializedName("email") val email: String, @SerializedName("role") val role: String)

    interface Service {
        @POST("api/v1/account/team/invite/")
        fun invite(@Body request: InviteRequest): Call<ResponseBody>
    }

    suspend fun sendInvite(email: String, role: String): Result = withContext(Dispatchers.IO) {
        // Without a stored API key no request is sent and the result is Unknown.
        val apiKey = appApiKeyRepository.getApiKey() ?: return@withContext Result.Unknown
        val response = try {
            RetrofitHelper.getAuthRetrofit(apiKey).create(Service::class.java).invite(InviteRequest(email, role)).execute()
        } catch (e: IOException) {
            // Only IOException from the blocking execute() becomes NetworkError.
            return@withContext Result.NetworkError
        }
        when {
            response.isSuccessful -> Result.Success
            // A 400 keeps the raw error body, or an empty message when there is none; any other
            // non-2xx status, 403 and 429 included, is Unknown.
            response.code() == 400 -> Result.Error(response.errorBody()?.string().orEmpty())
            else -> Result.Unknown
        }
    }
}
