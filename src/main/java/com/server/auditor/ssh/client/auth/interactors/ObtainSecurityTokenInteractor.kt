/*
 * obtain() posts one JSON message to the security-token endpoint on the IO dispatcher and turns
 * the answer into a Result, so callers match on the sealed class instead of catching exceptions.
 * HTTP 200 yields the token, and 401, 403 and 429 each map to their own object. Any other status,
 * or a body that cannot be read, becomes Error with the server's detail or the exception's
 * message.
 */
package com.server.auditor.ssh.client.auth.interactors

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/**
 * Asks the cloud service's sign-in channel for a security token: the master password (as the
 * sign-in takes it) and the stored API key in one message.
 */
class ObtainSecurityTokenInteractor(private val client: OkHttpClient = OkHttpClient()) {

    sealed class Result {
        class Success(val token: String) : Result()
        object NetworkError : Result()
        object AuthenticationRequired : Result()
        object Throttled : Result()
        object Denied : Result()
        class Error(val message: String) : Result()
    }

    suspend fun obtain(master: ByteArray, apiKey: String): Result = withContext(Dispatchers.IO) {
        val message = JsonObject().apply {
            addProperty("api_key", apiKey)
            addProperty("password", String(master, Charsets.US_ASCII))
        }
        val request = Request.Builder()
            .url(RetrofitHelper.getBaseUrl() + "api/v1/auth/security-token/")
            .post(RequestBody.create(MediaType.get("application/json"), message.toString()))
            .build()
        try {
            // use() closes the response on every path, including when parsing throws.
            client.newCall(request).execute().use { response ->
                val text = response.body()?.string().orEmpty()
                val body = if (text.isEmpty()) JsonObject() else JsonParser.parseString(text).asJsonObject
                when (response.code()) {
                    // A 200 answer without a token throws here and ends as Error through the
                    // RuntimeException catch.
                    200 -> Result.Success(body.get("token").asString)
                    401 -> Result.AuthenticationRequired
                    403 -> Result.Denied
                    429 -> Result.Throttled
                    else -> Result.Error(body.get("detail")?.asString.orEmpty())
                }
            }
        } catch (e: IOException) {
            // Transport failures, timeouts included, come back as NetworkError rather than
            // throwing.
            Result.NetworkError
        } catch (e: RuntimeException) {
            // Malformed JSON, a body that is not an object, or a missing token ends here; the
            // message can be empty.
            Result.Error(e.message.orEmpty())
        }
    }
}
