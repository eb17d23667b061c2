/*
 * Sends an identity token to the social sign-in endpoint, together with the email, the sign-in
 * type and this device's token, and maps the reply to a Result. A reply counts as success only
 * when it carries all four key fields. Statuses 404 and 429 get their own cases, any other failure
 * becomes Error, and an IOException becomes NetworkError.
 */
package com.server.auditor.ssh.client.analytics.auth

import com.google.gson.JsonParser
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.keystorage.KeyValueStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Signs in with an identity token: the service answers the account's API key, which the caller
 * stores once the account's passphrase is checked.
 */
class AuthRepository(
    private val apiClient: AuthApiClient,
    private val tokenStorage: KeyValueStorage,
    private val deviceStorage: AppDependencies
) {

    sealed class Result {
        data class Success(val apiKey: ApiKey) : Result()
        /** The token is good but no account has its email. */
        object AccountNotFound : Result()
        data class Throttled(val seconds: Int) : Result()
        data class Error(val message: String) : Result()
        object NetworkError : Result()
    }

    suspend fun authenticate(firebaseToken: String, email: String, type: Int): Result =
        withContext(Dispatchers.IO) {
            val request = SocialAuthRequest(firebaseToken, email, type, deviceStorage.deviceToken)
            val response = try {
                apiClient.authenticate(request).execute()
            } catch (e: IOException) {
                return@withContext Result.NetworkError
            }
            val body = response.body()
            when {
                // A successful reply missing any field falls through to the status checks and ends
                // as Error with the detail or the code; for example, a 200 with no salt gives
                // "HTTP 200".
                response.isSuccessful && body?.key != null && body.username != null
                        && body.salt != null && body.hmacSalt != null -> {
                    Result.Success(ApiKey(body.username, body.key, body.salt, body.hmacSalt))
                }
                response.code() == 404 -> Result.AccountNotFound
                // A missing or non-numeric Retry-After header gives 0 seconds.
                response.code() == 429 ->
                    Result.Throttled(response.headers()["Retry-After"]?.toIntOrNull() ?: 0)
                else -> Result.Error(errorDetail(response.errorBody()?.string()) ?: "HTTP ${response.code()}")
            }
        }

    /**
     * A null body, text that is not JSON, or a detail that is absent, null or not a string all
     * give null.
     */
    private fun errorDetail(body: String?): String? = try {
        JsonParser.parseString(body ?: "").asJsonObject.get("detail")?.asString
    } catch (e: RuntimeException) {
        null
    }
}
