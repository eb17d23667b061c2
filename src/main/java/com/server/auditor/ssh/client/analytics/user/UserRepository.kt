/*
 * Runs the login call on the given dispatcher and turns the HTTP reply into a LoginResult. The
 * error body is read once as text and tested in a fixed order: success, status 490, an authy_token
 * field, 403, 410, and then a generic error. An IOException becomes NetworkError, and any other
 * runtime failure, including unparsable JSON, becomes Failed.
 */
package com.server.auditor.ssh.client.analytics.user

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.server.auditor.ssh.client.app.api.auth.LoginApi
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The REST log-in: the service's answer as one of LoginResult's cases.
 */
class UserRepository(
    private val loginApi: LoginApi,
    private val ioDispatcher: CoroutineDispatcher,
    private val gson: Gson
) {

    sealed class LoginResult {
        class Success(val value: AuthResponseModel) : LoginResult()
        class OtpError(val value: AuthyTokenErrorModel) : LoginResult()
        class MinimalVersionError(val value: MinimalVersionErrorModel) : LoginResult()
        object NetworkError : LoginResult()
        class Error(val value: String) : LoginResult()
        class Failed(val value: Throwable) : LoginResult()
        object UnexpectedError : LoginResult()
        class Blocked(val value: Int?) : LoginResult()
        class ScheduledToDelete(val value: String) : LoginResult()
    }

    suspend fun login(model: UserAuthModel): LoginResult = withContext(ioDispatcher) {
        try {
            val response = loginApi.login(model)
            val body = response.body()
            // A response body can be read only once, so it is kept as a string for every branch
            // below; it is empty when there is none.
            val error = response.errorBody()?.string().orEmpty()
            when {
                response.isSuccessful && body != null -> LoginResult.Success(body)
                // A 2xx reply with no body is UnexpectedError.
                response.isSuccessful -> LoginResult.UnexpectedError
                // If gson cannot parse the body, it throws a RuntimeException, which is caught
                // below as Failed.
                response.code() == 490 -> LoginResult.MinimalVersionError(
                    gson.fromJson(error, MinimalVersionErrorModel::class.java))
                // Checked before 403 and 410, so an OTP prompt wins whatever the status; for
                // example, a 400 whose body names authy_token becomes OtpError.
                error.contains("\"authy_token\"") -> LoginResult.OtpError(
                    gson.fromJson(error, AuthyTokenErrorModel::class.java))
                // A missing or non-numeric blocked_for gives Blocked(null).
                response.code() == 403 -> LoginResult.Blocked(field(error, "blocked_for")?.toIntOrNull())
                response.code() == 410 -> LoginResult.ScheduledToDelete(field(error, "detail").orEmpty())
                else -> LoginResult.Error(field(error, "detail") ?: "HTTP ${response.code()}")
            }
        } catch (e: IOException) {
            LoginResult.NetworkError
        } catch (e: RuntimeException) {
            LoginResult.Failed(e)
        }
    }

    /**
     * Returns null when the body is not a JSON object, or when the field is absent, null or not a
     * primitive.
     */
    private fun field(body: String, name: String): String? = try {
        JsonParser.parseString(body).asJsonObject.get(name)?.asString
    } catch (e: RuntimeException) {
        null
    }
}
