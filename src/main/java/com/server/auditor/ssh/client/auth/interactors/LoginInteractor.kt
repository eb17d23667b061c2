/*
 * Runs an account sign-in by one of two paths and reports every outcome through LoginCallback. The
 * gRPC path stores the credentials, connects and sends a sign-in request. The server then answers
 * through the GrpcSignInApi.Callback overrides: public data comes first, and the SRP session
 * answers it with a client proof. The server proof comes next; it is verified, a session key is
 * derived, the API key is decrypted and the account data is mapped into the REST response models.
 * The legacy path hex-encodes the password and calls the REST login. pendingCredentials is the
 * state shared across these steps, and it must be set before any server reply arrives.
 */
package com.server.auditor.ssh.client.auth.interactors

import android.util.Base64
import com.crystalnix.terminal.utils.logging.ExceptionLogger
import com.server.auditor.ssh.client.analytics.device.DeviceInfoRepository
import com.server.auditor.ssh.client.analytics.user.UserRepository
import com.server.auditor.ssh.client.analytics.storage.DbAdapterBundle
import com.server.auditor.ssh.client.app.crypto.EncryptionKeyCryptoSystem
import com.server.auditor.ssh.client.app.crypto.SrpSession
import com.server.auditor.ssh.client.app.grpc.signin.BulkAccountData
import com.server.auditor.ssh.client.app.grpc.signin.GrpcSignInApi
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.exceptions.ApiKeyDecryptionException
import com.server.auditor.ssh.client.exceptions.EmptySessionKeyException
import com.server.auditor.ssh.client.exceptions.GrpcFailureException
import com.server.auditor.ssh.client.exceptions.InvalidServerProofException
import com.server.auditor.ssh.client.exceptions.LoginRejectedException
import com.server.auditor.ssh.client.exceptions.SrpInitializationException
import com.server.auditor.ssh.client.exceptions.UnexpectedGrpcStatusException
import com.server.auditor.ssh.client.exceptions.UnexpectedSignInException
import com.server.auditor.ssh.client.exceptions.UnknownLoginException
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthorizedFeaturesResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CurrentPeriodReponse
import com.server.auditor.ssh.client.synchronization.api.models.user.FeatureTogglesResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.PersonalSubscriptionResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.StudentResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamSubscriptionResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.TrialResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.exhaustive

/**
 * Registers itself as the gRPC callback in sendGrpcSignIn, so each stage of the server exchange
 * comes back into the overrides below. Most of those overrides close the connection before they
 * turn the result into a LoginCallback call.
 */
class LoginInteractor(
        private val signInGrpcRepository: GrpcSignInApi,
        private val loginApiRepository: UserRepository,
        private val localDataCounterRepository: DbAdapterBundle,
        private val srpSessionRepo: SrpSession,
        private val encryptionKeyCryptoSystemRepo: EncryptionKeyCryptoSystem,
        private val deviceInfoRepo: DeviceInfoRepository,
        private val callback: LoginCallback
) : GrpcSignInApi.Callback {

    companion object {
        /**
         * Joined with GRPC_PORT into the "host:port" address passed to connect.
         */
        const val GRPC_HOST = "grpc.service.example"
        const val GRPC_PORT = 443
    }

    /**
     * Written by both entry points before any network call. Later callbacks read the password
     * bytes and username from it. onServerPublicDataReceived does nothing while it is null, and
     * onLegacyRequired reports a failure instead.
     */
    private var pendingCredentials: AuthenticationCredentials? = null
    /**
     * Loaded only by loginLegacy. The gRPC callbacks never read it.
     */
    private var localDataCount: Int = 0
    /**
     * Connects before sending, so replies reach this instance's overrides. Null OTP and push
     * tokens go out as empty strings. The password is not sent here; it is used only once the
     * server public data comes back.
     */
    private fun sendGrpcSignIn(credentials: AuthenticationCredentials) {
        val deviceInfo = deviceInfoRepo.device
        signInGrpcRepository.connect("$GRPC_HOST:$GRPC_PORT", callback = this)
        signInGrpcRepository.signIn(
                credentials.username,
                credentials.otpToken ?: "",
                credentials.firebaseToken ?: "",
                deviceInfo.name,
                deviceInfo.subName,
                deviceInfo.token,
                deviceInfo.osVersion,
                deviceInfo.appVersion,
                deviceInfo.pushToken)
    }

    /**
     * Credentials are stored before the request goes out because the server reply is handled in a
     * separate callback that needs them.
     */
    suspend fun startGrpcSignIn(credentials: AuthenticationCredentials) {
        pendingCredentials = credentials
        sendGrpcSignIn(credentials)
    }

    /**
     * Counts local records before logging in, so restLogin can tell whether a team account would
     * meet existing personal data.
     */
    suspend fun loginLegacy(credentials: AuthenticationCredentials) {
        pendingCredentials = credentials
        localDataCount = localDataCounterRepository.count().toInt()
        // The REST model carries the password bytes as text, produced by HexCodec, rather than the
        // raw array.
        val encodedPassword = HexCodec.encode(credentials.encodedPasswordByteArray)
        val authModel = UserAuthModel(
                credentials.username,
                encodedPassword,
                credentials.otpToken,
                credentials.firebaseToken
        )

        restLogin(authModel, localDataCount)
    }

    /**
     * Maps each REST login result onto one LoginCallback method. The when is used as an
     * expression, as the receiver of exhaustive, and it has no else branch. So it compiles only
     * while every result type has a branch, and a new result type must be handled here before the
     * code builds.
     */
    private suspend fun restLogin(model: UserAuthModel, localDataCount: Int) {
        when (val result = loginApiRepository.login(model)) {
            is UserRepository.LoginResult.Success -> {
                val bulkAccount = result.value.bulkAccountResponse.account
                // This is true for any count above zero. A single stored item already makes it
                // true.
                val moreThanOneLocalItem = localDataCount > 0

                // Team flag true with a count of 3 goes to the team-with-personal-data callback. A
                // count of 0, a false or null team flag, or a null account all go to onLoggedIn,
                // because null == true is false.
                if (bulkAccount?.team == true && moreThanOneLocalItem) {
                    callback.onLoggedInToTeamWithPersonalData(result.value)
                } else {
                    callback.onLoggedIn(result.value)
                }
            }
            is UserRepository.LoginResult.OtpError -> callback.onLoginOTPError(result.value)
            is UserRepository.LoginResult.MinimalVersionError ->
                callback.onLoginMinimalVersionError(result.value)
            is UserRepository.LoginResult.NetworkError -> callback.onLoginNetworkError()
            is UserRepository.LoginResult.Error -> callback.onLoginError(result.value)
            is UserRepository.LoginResult.Failed -> {
                // The Failed result carries its own exception, which is logged as-is before the
                // generic failure callback.
                ExceptionLogger.log(result.value)
                callback.onLoginFailed()
            }
            UserRepository.LoginResult.UnexpectedError -> {
                // UnexpectedError has no payload, so a fresh exception is logged to record that it
                // happened.
                ExceptionLogger.log(UnexpectedSignInException())
                callback.onSignInUnexpectedError()
            }
            is UserRepository.LoginResult.Blocked -> callback.onAuthIsBlocked(result.value)
            is UserRepository.LoginResult.ScheduledToDelete -> callback.onUserScheduledToDelete(
                    result.value)
        }.exhaustive
    }

    /**
     * The connection is closed before reporting, so the UI never sees the error while a channel is
     * still open.
     */
    override fun onNetworkError() {
        signInGrpcRepository.disconnect()
        callback.onLoginNetworkError()
    }

    override fun onServerProofReceived(
            serverProof: String,
            encryptedApiKey: String,
            salt: String,
            hmacSalt: String,
            sessionSalt: String,
            bulkAccount: BulkAccountData
    ) {
        // The exchange ends here whatever the outcome, so the channel is closed before any of the
        // checks run.
        signInGrpcRepository.disconnect()

        // Three nested checks follow: server proof, non-empty session key, and decryption status.
        // Each failure logs its own exception type, reports onLoginFailed and resets the SRP
        // session, so the next attempt starts clean.
        if (srpSessionRepo.verifyServerProof(serverProof)) {
            // The session salt arrives as Base64 and is decoded to bytes before the key is derived
            // from it.
            val sessionKeySalt = Base64.decode(sessionSalt, Base64.DEFAULT)
            val sessionKey = srpSessionRepo.sessionKey(sessionKeySalt)
            // An empty derived key is treated as a failure, not passed on to decryption.
            if (sessionKey.isNotEmpty()) {
                val encodedData = Base64.decode(encryptedApiKey, Base64.DEFAULT)
                val jsonApiKey = encryptionKeyCryptoSystemRepo.decrypt(sessionKey, encodedData)

                // Success is read from status() after decrypt, not from the returned bytes. Only 0
                // takes the success branch, and every other value is handled as a decryption
                // failure.
                if (encryptionKeyCryptoSystemRepo.status() == 0) {
                    // Username comes from pendingCredentials and is null if none were stored. The
                    // decrypted bytes become UTF-8 text, and both salts are passed through
                    // unchanged.
                    val apiKey = ApiKey(
                            pendingCredentials?.username,
                            String(jsonApiKey, Charsets.UTF_8),
                            salt,
                            hmacSalt
                    )

                    // Each section is optional. A gRPC getter that returns null leaves that field
                    // of the response null.
                    val bulkAccountResponse = BulkAccountResponse(
                            bulkAccount.trial()?.let {
                                TrialResponse(
                                        it.isActive,
                                        it.startDate,
                                        it.endDate,
                                        it.plan,
                                        it.status
                                )
                            },
                            bulkAccount.student()?.let {
                                StudentResponse(
                                        it.isStudent,
                                        it.schoolName,
                                        it.startDate,
                                        it.endDate
                                )
                            },
                            bulkAccount.personalSubscription()?.let {
                                // Unlike the account section, the subscription sections call
                                // period() with no null check.
                                PersonalSubscriptionResponse(
                                        it.planId,
                                        it.isPaid,
                                        it.isAutoRenew,
                                        it.isCanceled,
                                        it.isTrial,
                                        it.isExpired,
                                        it.planName,
                                        it.planType,
                                        it.status,
                                        CurrentPeriodReponse(
                                                it.period().periodStart(),
                                                it.period().periodEnd()
                                        ),
                                        it.currency,
                                        it.price,
                                        it.startDate,
                                        it.endDate
                                )
                            },
                            bulkAccount.teamSubscription()?.let {
                                TeamSubscriptionResponse(
                                        it.planId,
                                        it.isPaid,
                                        it.isAutoRenew,
                                        it.isCanceled,
                                        it.isTrial,
                                        it.isExpired,
                                        it.planName,
                                        it.planType,
                                        it.status,
                                        CurrentPeriodReponse(
                                                it.period().periodStart(),
                                                it.period().periodEnd()
                                        ),
                                        it.currency,
                                        it.price,
                                        it.startDate,
                                        it.endDate
                                )
                            },
                            bulkAccount.account()?.let {
                                // Each missing features() flag falls back to false, so absent
                                // feature data means every feature is off.
                                AccountResponse(
                                        it.accountId(),
                                        it.teamId(),
                                        it.isVerified,
                                        it.isTeamMember,
                                        it.hasPersonalPlan,
                                        it.isPaid,
                                        it.isBlocked,
                                        FeatureTogglesResponse(it.featureToggles().toggles),
                                        AuthorizedFeaturesResponse(
                                                it.features()?.canSync ?: false,
                                                it.features()?.canShare ?: false,
                                                it.features()?.canUseSftp ?: false,
                                                it.features()?.canUseAnalytics ?: false,
                                                it.features()?.canUseTeams ?: false
                                        ),
                                        it.username(),
                                        it.firstName(),
                                        it.lastName(),
                                        it.email(),
                                        it.phone(),
                                        it.avatar(),
                                        it.createdAt(),
                                        it.period()?.let { p ->
                                            CurrentPeriodReponse(
                                                    p.periodStart(),
                                                    p.periodEnd()
                                            )
                                        },
                                        it.language(),
                                        it.country(),
                                        it.timezone(),
                                        it.referrer(),
                                        it.isEmailConfirmed
                                )
                            },
                            bulkAccount.team()?.let {
                                TeamResponse(
                                        it.id(),
                                        it.name(),
                                        it.ownerEmail(),
                                        it.membersCount(),
                                        it.isActive,
                                        it.maxMembers(),
                                        it.role(),
                                        it.description(),
                                        it.isDefault,
                                        it.ids()
                                )
                            }
                    )

                    // The gRPC path always reports onLoggedIn here, never the
                    // team-with-personal-data variant, because localDataCount is not consulted.
                    val authResponse = AuthResponseModel(apiKey, bulkAccountResponse)
                    callback.onLoggedIn(authResponse)
                    // The SRP session is reset only after the callback has received the response.
                    srpSessionRepo.reset()
                } else {
                    ExceptionLogger.log(ApiKeyDecryptionException())
                    callback.onLoginFailed()
                    srpSessionRepo.reset()
                }
            } else {
                ExceptionLogger.log(EmptySessionKeyException())
                callback.onLoginFailed()
                srpSessionRepo.reset()
            }
        } else {
            ExceptionLogger.log(InvalidServerProofException())
            callback.onLoginFailed()
            srpSessionRepo.reset()
        }
    }

    /**
     * Second stage of the gRPC exchange. With no pending credentials the message is ignored and
     * nothing is sent or reported.
     */
    override fun onServerPublicDataReceived(
            publicData: String,
            salt: String,
            identifier: String
    ) {
        pendingCredentials?.let { credentials ->

            val password = credentials.encodedPasswordByteArray
            // The salt is Base64-decoded, while the password bytes are used as stored.
            val decodedSalt = Base64.decode(salt, Base64.DEFAULT)

            // The session is keyed by the identifier the server sent, not by the username in the
            // credentials.
            val initialized = srpSessionRepo.initialize(identifier, password, decodedSalt)

            if (initialized) {
                // Client public data and proof can only be computed after a successful initialize
                // and a verified server value, so this order must be kept.
                if (srpSessionRepo.verifyServerPublicData(publicData)) {
                    val clientPublicData = srpSessionRepo.clientPublicData()
                    val clientProof = srpSessionRepo.clientProof()
                    // The connection stays open. The server's answer arrives in
                    // onServerProofReceived.
                    signInGrpcRepository.sendClientProof(clientPublicData, clientProof)
                } else {
                    ExceptionLogger.log(SrpInitializationException())
                    ExceptionLogger.logMessage("gRPC returned invalid server public data")
                    signInGrpcRepository.disconnect()
                    // This case has its own callback, separate from initialization failure, so the
                    // caller can tell the two apart.
                    callback.onClientNotAgreeServerPublicData()
                    srpSessionRepo.reset()
                }
            } else {
                ExceptionLogger.log(SrpInitializationException())
                ExceptionLogger.logMessage("Srp could not initialize")
                signInGrpcRepository.disconnect()
                // Initialization failure gets a distinct callback, after the connection is closed.
                callback.onCannotInitializeClientSession()
            }
        }
    }

    override fun onError(message: String) {
        signInGrpcRepository.disconnect()
        callback.onLoginError(message)
    }

    /**
     * The server asks for the older flow. The stored credentials are handed back so the caller can
     * retry through loginLegacy. Without them, a failure is reported instead.
     */
    override fun onLegacyRequired() {
        signInGrpcRepository.disconnect()
        pendingCredentials?.let {
            callback.onLegacyLoginRequired(it)
        } ?: run {
            ExceptionLogger.log(SrpInitializationException())
            callback.onLoginFailed()
        }
    }

    override fun onInvalidCredentials() {
        signInGrpcRepository.disconnect()
        callback.onSignInInvalidCredentials()
    }

    override fun onUnknownError(message: String) {
        // Logs a fixed exception type but passes the server's message to the UI.
        ExceptionLogger.log(UnknownLoginException())
        signInGrpcRepository.disconnect()
        callback.onLoginError(message)
    }

    /**
     * The exception received is logged itself, whereas the other handlers log a fixed exception
     * type.
     */
    override fun onException(e: Exception) {
        ExceptionLogger.log(e)
        callback.onLoginFailed()
    }

    override fun onServerError(message: String) {
        signInGrpcRepository.disconnect()
        callback.onLoginError(message)
    }

    override fun onClientError(message: String) {
        signInGrpcRepository.disconnect()
        callback.onLoginError(message)
    }

    override fun onAppOutdated(message: String) {
        signInGrpcRepository.disconnect()
        callback.appIsOutDated(message)
    }

    override fun onMessageError(message: String) {
        callback.onLoginError(message)
    }

    /**
     * Both onRejected and onFailed log the same exception type. onRejected forwards the server
     * message, while onFailed reports a generic failure.
     */
    override fun onRejected(message: String) {
        ExceptionLogger.log(LoginRejectedException())
        signInGrpcRepository.disconnect()
        callback.onLoginError(message)
    }

    override fun onFailed() {
        ExceptionLogger.log(LoginRejectedException())
        signInGrpcRepository.disconnect()
        callback.onLoginFailed()
    }

    /**
     * Unexpected failure and unexpected status log different exception types but reach the same
     * callback.
     */
    override fun onUnexpectedFailure() {
        ExceptionLogger.log(UnexpectedGrpcStatusException())
        signInGrpcRepository.disconnect()
        callback.onSignInUnexpectedError()
    }

    override fun onUnexpectedStatus() {
        ExceptionLogger.log(GrpcFailureException())
        signInGrpcRepository.disconnect()
        callback.onSignInUnexpectedError()
    }

    /**
     * The OTP details are wrapped as a one-element error array in the model the REST path uses.
     * This lets the callback handle OTP errors from both paths the same way.
     */
    override fun onOtpError(details: String) {
        signInGrpcRepository.disconnect()
        val errorModel = AuthyTokenErrorModel().apply {
            authyErrors = arrayOf(details)
        }
        callback.onLoginOTPError(errorModel)
    }

    override fun onErrorWithCode(code: String, message: String) {
        // Not Used.
    }

    override fun onInternalError() {
        ExceptionLogger.log(SrpInitializationException())
        signInGrpcRepository.disconnect()
        callback.onSignInUnexpectedError()
    }

    /**
     * The gRPC signal carries no code, so null is passed where the REST path passes its value.
     */
    override fun onBlocked() {
        signInGrpcRepository.disconnect()
        callback.onAuthIsBlocked(null)
    }

    /**
     * Receiver for every outcome of both sign-in paths: success, the team-with-personal-data case,
     * validation errors, network errors and protocol failures.
     */
    interface LoginCallback {

        fun onLoggedIn(authResponse: AuthResponseModel)

        fun onLoginOTPError(authyErrorModel: AuthyTokenErrorModel)

        fun onLoginMinimalVersionError(minVersionErrorModel: MinimalVersionErrorModel)

        fun onLoginNetworkError()

        fun onLoginError(error: String)

        fun onLoginFailed()

        fun onLegacyLoginRequired(credentials: AuthenticationCredentials)

        fun onLoggedInToTeamWithPersonalData(authResponse: AuthResponseModel)

        fun onSignInUnexpectedError()

        fun onAuthIsBlocked(code: Int?)

        fun onUserScheduledToDelete(errorMessage: String)

        fun appIsOutDated(errorMessage: String?)

        fun onSignInInvalidCredentials()

        fun onCannotInitializeClientSession()

        fun onClientNotAgreeServerPublicData()
    }

    /**
     * Holds a ByteArray, which the generated data-class equals and hashCode would compare by
     * reference. Both are overridden to compare the password by content.
     */
    data class AuthenticationCredentials(
            var username: String,
            var encodedPasswordByteArray: ByteArray,
            var otpToken: String? = null,
            var firebaseToken: String? = null
    ) {
        /**
         * Two credentials are equal only when the username, password bytes and both optional
         * tokens all match. Null tokens are equal to each other.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as AuthenticationCredentials

            if (username != other.username) return false
            if (!encodedPasswordByteArray.contentEquals(other.encodedPasswordByteArray)) return false
            if (otpToken != other.otpToken) return false
            if (firebaseToken != other.firebaseToken) return false

            return true
        }

        /**
         * Uses the same fields as equals, so equal credentials always hash alike. Null tokens
         * contribute 0. All fields are var, so changing one after the object is stored in a hashed
         * collection changes its hash.
         */
        override fun hashCode(): Int {
            var result = username.hashCode()
            result = 31 * result + encodedPasswordByteArray.contentHashCode()
            result = 31 * result + (otpToken?.hashCode() ?: 0)
            result = 31 * result + (firebaseToken?.hashCode() ?: 0)
            return result
        }
    }
}
