/*
 * Sends the password hex to the token endpoint on the IO dispatcher and maps the HTTP outcome to
 * Result. A missing API key or an unexpected status gives Unknown, a transport error gives
 * Failure, and 403, 429 and 400 answers give Denied, Throttled and Error. Nothing is kept between
 * calls.
 */
package com.server.auditor.ssh.client.repositories.security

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
 * Asks the cloud service for a security token against the account's master password (the hex of
 * the password as the sign-in takes it), signed in with the stored API key.
 */
class SecurityTokenApiRepository(private val appApiKeyRepository: AppApiKeyRepository) {

    sealed class Result {
        class Success(val token: String) : Result()
        object Unknown : Result()
        class Throttled(val seconds: Int) : Result()
        object Denied : Result()
        class Error(val message: String) : Result()
        class Failure(val message: String) : Result()
    }

    class TokenRequest(@SerializedName("password") val password: String)

    class TokenResponse(@SerializedName("token") val token: String?)

    interface Service {
        @POST("api/v1/account/security-token/")
        fun requestSecurityToken(@Body request: TokenRequest): Call<TokenResponse>
    }

    /**
     * Retrofit's execute() blocks, which is why the whole call runs inside
     * withContext(Dispatchers.IO); only IOException becomes Failure, with the exception's text
     * when it has no message.
     */
    suspend fun requestSecurityToken(hexPassword: String): Result = withContext(Dispatchers.IO) {
        val apiKey = appApiKeyRepository.getApiKey() ?: return@withContext Result.Unknown
        val response = try {
            RetrofitHelper.getAuthRetrofit(apiKey).create(Service::class.java)
                .requestSecurityToken(TokenRequest(hexPassword)).execute()
        } catch (e: IOException) {
            return@withContext Result.Failure(e.message ?: e.toString())
        }
        val token = response.body()?.token
        when {
            // The checks run in order: a 2xx answer with no token in its body matches none of the
            // later codes and ends as Unknown.
            response.isSuccessful && token != null -> Result.Success(token)
            response.code() == 403 -> Result.Denied
            // A Retry-After of 30 gives Throttled(30); a missing or non-numeric header gives
            // Throttled(0).
            response.code() == 429 -> Result.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
            response.code() == 400 -> Result.Error(detail(response.errorBody()?.string()))
            else -> Result.Unknown
        }
    }

    private fun detail(body: String?): String = try {
        JsonParser.parseString(body.orEmpty()).asJsonObject.get("detail")?.asString.orEmpty()
    } catch (e: RuntimeException) {
        ""
    }
}
