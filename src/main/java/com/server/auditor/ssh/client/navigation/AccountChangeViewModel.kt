/*
 * Runs a change as a chain on viewModelScope. start() asks CheckPasswordInteractor for a token;
 * its callback builds the pending request and calls send(). send() posts the request on the IO
 * dispatcher and turns the reply into an Outcome, and only a success reaches storeChange(). The
 * pending request, the password bytes and passwordChanged are shared state that start() sets and
 * the later steps read, so a second start() before the first finishes overwrites them. Results
 * reach the screens only through outcome: callbacks post it, and the coroutines on the main
 * dispatcher set it.
 */
package com.server.auditor.ssh.client.navigation

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.nimbusds.srp6.SRP6VerifierGenerator
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.crypto.SrpSession
import com.server.auditor.ssh.client.app.interactor.CheckPasswordInteractor
import com.server.auditor.ssh.client.app.repository.AppApiKeyRepository
import com.server.auditor.ssh.client.auth.interactors.ObtainSecurityTokenInteractor
import com.server.auditor.ssh.client.crypto.AesCipher
import com.server.auditor.ssh.client.crypto.CryptoParams
import com.server.auditor.ssh.client.crypto.KeySyncClient
import com.server.auditor.ssh.client.crypto.SuccessResult
import com.server.auditor.ssh.client.interactors.apikey.ApiKeyInteractor
import com.server.auditor.ssh.client.repositories.security.SecurityTokenApiRepository
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import java.io.IOException
import java.util.Base64

/**
 * The change of the account's password or e-mail, shared by the change screens and their
 * two-factor code steps. The password given gets a security token; the SRP salt and verifier of
 * the new password (or of the new e-mail) go to the cloud with it, and a code when the account
 * asks for one. Once the cloud took them, the sign-in's stored key is made anew: the API key under
 * the new e-mail, the session's key from the new password, the key set's private key encrypted
 * with it and sent, and the vault sent again under it. Passwords come as the hex of their bytes.
 */
class AccountChangeViewModel : ViewModel() {

    /**
     * Every result a screen can react to. EmailRefused carries the server's first message for the
     * e-mail field, and Failed carries text ready to show.
     */
    sealed class Outcome {
        object Changed : Outcome()
        object CodeRequired : Outcome()
        object CodeInvalid : Outcome()
        object PasswordDenied : Outcome()
        class EmailRefused(val message: String) : Outcome()
        class Failed(val message: String) : Outcome()
    }

    /** The last outcome, null once a screen handled it. */
    val outcome = MutableLiveData<Outcome?>()

    /**
     * The JSON body for both endpoints. otpToken is a var so sendCode can add a code to the same
     * request, keeping its salt and verifier.
     */
    class ChangeRequest(
        @SerializedName("security_token") val securityToken: String,
        @SerializedName("srp_salt") val srpSalt: String,
        @SerializedName("srp_verifier") val srpVerifier: String,
        @SerializedName("email") val email: String?,
        @SerializedName("otp_token") var otpToken: String? = null
    )

    interface Service {
        @POST("api/v1/account/change-password/")
        fun changePassword(@Body request: ChangeRequest): Call<ResponseBody>

        @POST("api/v1/account/change-email/")
        fun changeEmail(@Body request: ChangeRequest): Call<ResponseBody>
    }

    /**
     * The request waiting for a two-factor code. It is cleared once the cloud accepts it, so a
     * later sendCode finds nothing and sends nothing.
     */
    private var pending: ChangeRequest? = null
    /**
     * The new password's hex bytes, kept so storeChange can derive the new stored key from them.
     */
    private var password = ByteArray(0)
    /**
     * True for a password change and false for an e-mail change. It decides whether storeChange
     * stops sync, re-encrypts the private key and restarts sync.
     */
    private var passwordChanged = false

    fun changePassword(current: ByteArray, new: ByteArray) {
        // For a password change the SRP identity stays the current e-mail, or an empty string when
        // no API key is stored.
        val email = AppSettings.getInstance().apiKey?.username.orEmpty()
        start(current, new, email, null)
    }

    /**
     * The same password is both checked and used for the new verifier, so only the e-mail the
     * verifier is bound to changes.
     */
    fun changeEmail(email: String, password: ByteArray) = start(password, password, email, email)

    /** The two-factor code step sends the pending change again with the code. */
    fun sendCode(code: String) {
        pending?.otpToken = code
        send()
    }

    private fun start(current: ByteArray, password: ByteArray, identity: String, email: String?) {
        this.password = password
        passwordChanged = email == null
        val keys = AppApiKeyRepository(AppSettings.getInstance().keyValueStorage)
        val check = CheckPasswordInteractor(SecurityTokenApiRepository(keys), ObtainSecurityTokenInteractor(), { false }, keys,
            object : CheckPasswordInteractor.Callback {
                override fun onTokenReceived(token: String) {
                    val generator = SRP6VerifierGenerator(SrpSession.PARAMS)
                    // A fresh 16-byte random salt is made for each change. A code sent later
                    // reuses this request's salt and verifier rather than making new ones.
                    val salt = generator.generateRandomSalt(16)
                    // Binds the identity (the current e-mail, or the new one for an e-mail change)
                    // to the new password's hex bytes.
                    val verifier = generator.generateVerifier(salt, identity.toByteArray(Charsets.UTF_8), password)
                    pending = ChangeRequest(token, Base64.getEncoder().encodeToString(salt), SrpSession.encode(verifier), email)
                    send()
                }
                override fun onAuthenticationRequired() = fail(R.string.login_registration_unexpected_error)
                override fun onDenied() = outcome.postValue(Outcome.PasswordDenied)
                override fun onNetworkError() = fail(R.string.toast_internet_available)
                override fun showError(message: String) = outcome.postValue(Outcome.Failed(message))
                override fun onUnknownError() = fail(R.string.login_registration_unexpected_error)
            })
        // The token check runs in viewModelScope, so clearing the activity-scoped ViewModel
        // cancels the whole chain.
        viewModelScope.launch { check.checkPassword(current) }
    }

    private fun fail(message: Int) =
        outcome.postValue(Outcome.Failed(TermiusApplication.getTermiusAppContext().getString(message)))

    private fun send() {
        // Nothing is sent when no change is pending.
        val request = pending ?: return
        // Without a stored API key the request cannot be authorised, so it fails before any
        // network call.
        val apiKey = AppSettings.getInstance().apiKey ?: return fail(R.string.login_registration_unexpected_error)
        viewModelScope.launch {
            val answer: Pair<Response<ResponseBody>, String>? = withContext(Dispatchers.IO) {
                try {
                    val service = RetrofitHelper.getAuthRetrofit(apiKey).create(Service::class.java)
                    // An e-mail in the request marks an e-mail change and picks that endpoint;
                    // otherwise the password endpoint is used.
                    val response = (if (request.email == null) service.changePassword(request) else service.changeEmail(request)).execute()
                    // The success body is closed unread because only the status matters. The error
                    // body is read to text here on the IO thread, because it is parsed later on
                    // the main thread.
                    response.body()?.close()
                    response to response.errorBody()?.string().orEmpty()
                } catch (e: IOException) {
                    // Any I/O failure, such as a refused connection, is reported as the
                    // no-internet message.
                    null
                }
            }
            val (response, error) = answer ?: return@launch fail(R.string.toast_internet_available)
            when {
                response.isSuccessful -> storeChange(apiKey, request.email)
                // A 400 whose error names otp_token means a code is needed. On the first send
                // otpToken is null, so the result is CodeRequired and the screen opens the code
                // step; a resend that still names otp_token carries a code and gives CodeInvalid.
                response.code() == 400 && error.contains("\"otp_token\"") ->
                    outcome.value = if (request.otpToken == null) Outcome.CodeRequired else Outcome.CodeInvalid
                // A 400 whose error names email gives EmailRefused with the first string of the
                // error's "email" array.
                response.code() == 400 && error.contains("\"email\"") -> outcome.value =
                    Outcome.EmailRefused(JsonParser.parseString(error).asJsonObject.getAsJsonArray("email")[0].asString)
                // A 403 means the checked password was turned down.
                response.code() == 403 -> outcome.value = Outcome.PasswordDenied
                else -> fail(R.string.login_registration_unexpected_error)
            }
        }
    }

    private suspend fun storeChange(apiKey: ApiKey, email: String?) {
        // Cleared first, so a later sendCode cannot resend a change the cloud already accepted.
        pending = null
        val settings = AppSettings.getInstance()
        // the private key is opened with the session's old key before the new one takes its place
        val privateKey = withContext(Dispatchers.IO) { CryptoParams().teamPrivateKey }
        // The stored public key as text, or an empty string when none is stored. It is sent beside
        // the re-encrypted private key.
        val publicKey = String(settings.keyValueStorage.read(PUBLIC_KEY, ByteArray(0)), Charsets.UTF_8)
        // After an e-mail change the new address becomes the API key's user name; otherwise the
        // old one stays.
        val username = email ?: apiKey.username
        if (passwordChanged) {
            // no sync still waiting reads the vault, kept under the old key, with the new one
            withContext(Dispatchers.IO) { AppDependencies.getInstance().syncServiceHelper.stop() }
        }
        // Holds the first error of the steps below. storeApiKey reports through its callback, and
        // the key-set send can set this later only if storing succeeded.
        var failure: String? = null
        ApiKeyInteractor(settings.keyValueStorage, object : ApiKeyInteractor.Callback {
            override fun onKeysGenerated() {}
            override fun onKeyGenerationFail(details: String) {
                failure = details
            }
        }).storeApiKey(ApiKey(username, apiKey.key, apiKey.base64Salt, apiKey.base64HMacSalt), username, password)
        // If storing failed, sync that was stopped for a password change starts again before the
        // failure is shown.
        failure?.let {
            if (passwordChanged) AppDependencies.getInstance().syncServiceHelper.startFullSyncOfEveryRow()
            return@storeChange outcome.setValue(Outcome.Failed(it))
        }
        if (passwordChanged) {
            // With no private key there is nothing to re-encrypt, and only the sync restart below
            // runs.
            if (privateKey != null) {
                // This CryptoParams is made after storeApiKey, while the one that read the private
                // key was made before it; the old-key comment above depends on that order.
                val encrypted = CryptoParams.KeyEncoder.encode(AesCipher(CryptoParams()).encrypt(privateKey.encoded))
                // The encrypted key is written locally before the send, so it stays stored even if
                // the send fails.
                settings.keyValueStorage.write(PRIVATE_KEY, encrypted.toByteArray(Charsets.UTF_8))
                val notSent = withContext(Dispatchers.IO) {
                    try {
                        val sent = KeySyncClient().apply { this.apiKey = settings.apiKey }
                            .postMyEncryptedKeySet(EncryptedPersonalKeySet(publicKey, encrypted))
                        // A non-success result gives the generic error and an I/O failure gives
                        // the no-internet message. Either way the change stays stored locally but
                        // is reported as Failed.
                        if (sent is SuccessResult) null else R.string.login_registration_unexpected_error
                    } catch (e: IOException) {
                        R.string.toast_internet_available
                    }
                }
                notSent?.let { failure = TermiusApplication.getTermiusAppContext().getString(it) }
            }
            // Sync resumes after the key work for every password change, whether or not a private
            // key existed.
            AppDependencies.getInstance().syncServiceHelper.startFullSyncOfEveryRow()
        }
        // Changed only when no step recorded an error.
        outcome.value = failure?.let { Outcome.Failed(it) } ?: Outcome.Changed
    }

    companion object {
        /**
         * Storage keys for the public key read in storeChange and the encrypted private key it
         * writes.
         */
        private const val PUBLIC_KEY = "7465616D5F6F776E65725F7075626C69635F6B6579"
        private const val PRIVATE_KEY = "742D5780916A3F954ABF95DCC50F8E5576380212C83DDE3173EA"
    }
}
