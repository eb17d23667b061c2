/*
 * Turns the email and password into an SRP salt and verifier and posts them with the sign-up
 * details. It then picks one callback from the HTTP response. The request and the error-body read
 * both run on Dispatchers.IO, and only an IOException from the request counts as a network error.
 */
package com.server.auditor.ssh.client.auth.interactors

import com.google.gson.JsonParser
import com.nimbusds.srp6.SRP6VerifierGenerator
import com.server.auditor.ssh.client.app.api.auth.SignUpApi
import com.server.auditor.ssh.client.app.crypto.SrpSession
import com.server.auditor.ssh.client.app.providers.ClientInfoProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.Base64

/**
 * Creates the account: the password (hex-encoded bytes) becomes an SRP salt and verifier, which
 * the service keeps in its place. Every answer reaches the callback.
 */
class SignUpInteractor(
    private val signUpApi: SignUpApi,
    private val clientInfoProvider: ClientInfoProvider,
    private val callback: SignUpCallback
) {

    interface SignUpCallback {
        fun onSignUpInvalidReCaptcha(details: String)
        fun onSignUpUserAlreadyExists(details: String)
        fun onSignUpNetworkError()
        fun onSignUpUnexpectedError()
        fun onSignUpError(details: String)
        fun onSignUpSuccess()
        fun onSignUpThrottlingError()
        /** The service refused the app itself. */
        fun onAuthFailed()
    }

    suspend fun signUp(
        email: String,
        password: ByteArray,
        reCaptchaToken: String,
        trialEnabled: Boolean,
        isSingleSignOn: Boolean
    ) {
        val generator = SRP6VerifierGenerator(SrpSession.PARAMS)
        // A fresh 16-byte random salt is made for each sign-up, and it is sent Base64-encoded.
        val salt = generator.generateRandomSalt(16)
        // The email's UTF-8 bytes are the SRP identity, so any change in the email's case or
        // spacing gives a different verifier.
        val verifier = generator.generateVerifier(salt, email.toByteArray(Charsets.UTF_8), password)
        val request = SignUpApi.SignUpRequest(
            email,
            Base64.getEncoder().encodeToString(salt),
            SrpSession.encode(verifier),
            reCaptchaToken,
            trialEnabled,
            isSingleSignOn,
            clientInfoProvider.clientInfo
        )
        val response = try {
            withContext(Dispatchers.IO) { signUpApi.signUp(request) }
        } catch (e: IOException) {
            callback.onSignUpNetworkError()
            return
        }
        val error = withContext(Dispatchers.IO) { response.errorBody()?.string().orEmpty() }
        val detail = try {
            JsonParser.parseString(error).asJsonObject.get("detail")?.asString
        } catch (e: RuntimeException) {
            null
        }
        when {
            // Order matters. A 400 whose body contains the quoted key recaptcha_token goes to the
            // reCAPTCHA branch before the generic 400 branch. A 400 with neither that key nor a
            // detail falls through to the unexpected error.
            response.isSuccessful -> callback.onSignUpSuccess()
            response.code() == 409 -> callback.onSignUpUserAlreadyExists(detail.orEmpty())
            response.code() == 400 && error.contains("\"recaptcha_token\"") ->
                callback.onSignUpInvalidReCaptcha(detail.orEmpty())
            response.code() == 400 && detail != null -> callback.onSignUpError(detail)
            response.code() == 429 -> callback.onSignUpThrottlingError()
            response.code() == 401 || response.code() == 403 -> callback.onAuthFailed()
            else -> callback.onSignUpUnexpectedError()
        }
    }
}
