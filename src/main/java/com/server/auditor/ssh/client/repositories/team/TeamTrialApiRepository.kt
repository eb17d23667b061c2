/*
 * Posts the team name to the team-trial endpoint on the IO dispatcher and maps the answer to
 * Result, reading the new team's id from a 2xx body and a detail text from an error body.
 */
package com.server.auditor.ssh.client.repositories.team

import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.app.repository.AppApiKeyRepository
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import java.io.IOException

/**
 * Starts a team trial for the signed-in account: a new team of that name with the account as its
 * owner. The service may ask to wait (throttled, with the seconds it names, or none).
 */
class TeamTrialApiRepository(private val appApiKeyRepository: AppApiKeyRepository) {

    sealed class Result {
        class Success(val teamId: Long) : Result()
        class Throttled(val seconds: Int?) : Result()
        class Error(val message: String) : Result()
        object NetworkError : Result()
    }

    class TeamTrialRequest(@SerializedName("team_name") val teamName: String)

    class TeamTrialResponse(@SerializedName("id") val id: Long)

    interface Service {
        @POST("api/v1/account/team-trial/")
        fun createTeamTrial(@Body request: TeamTrialRequest): Call<TeamTrialResponse>
    }

    suspend fun createTeamTrial(teamName: String): Result = withContext(Dispatchers.IO) {
        // Without a stored API key no request is sent; the result is an Error with an empty
        // message.
        val apiKey = appApiKeyRepository.getApiKey() ?: return@withContext Result.Error("")
        val response = try {
            RetrofitHelper.getAuthRetrofit(apiKey).create(Service::class.java)
                .createTeamTrial(TeamTrialRequest(teamName)).execute()
        } catch (e: IOException) {
            return@withContext Result.NetworkError
        }
        val team = response.body()
        when {
            // A 2xx answer without a body falls through to the last branch and gives Error.
            response.isSuccessful && team != null -> Result.Success(team.id)
            // A missing or non-numeric Retry-After gives Throttled(null) here, not zero.
            response.code() == 429 -> Result.Throttled(response.headers()["Retry-After"]?.toIntOrNull())
            else -> Result.Error(detail(response.errorBody()?.string()))
        }
    }

    /**
     * Returns the string under the top-level detail key; an empty or non-JSON body, a body that is
     * not an object, or a detail that is absent or not a string all give an empty text.
     */
    private fun detail(body: String?): String = try {
        JsonParser.parseString(body.orEmpty()).asJsonObject.get("detail")?.asString.orEmpty()
    } catch (e: RuntimeException) {
        ""
    }
}
