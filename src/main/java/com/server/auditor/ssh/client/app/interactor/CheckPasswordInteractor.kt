/*
 * Sends a master password off to get a security token, then reports the outcome through one
 * Callback method. checkPassword reads the isLibsodiumEncryptionEnabled flag and picks one of two
 * paths. One path passes the raw bytes and the stored API key to ObtainSecurityTokenInteractor.
 * The other hex-encodes the bytes for SecurityTokenApiRepository. Each path maps its own result
 * type onto the callback, and nothing is kept between calls.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.repository.AppApiKeyRepository
import com.server.auditor.ssh.client.auth.interactors.ObtainSecurityTokenInteractor
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.repositories.security.SecurityTokenApiRepository
import com.server.auditor.ssh.client.utils.TimeFormat
import com.server.auditor.ssh.client.utils.exhaustive

/**
 * In both paths every result branch makes exactly one callback call, so each checkPassword call
 * ends in one notification.
 */
class CheckPasswordInteractor(
    private val securityTokenApiRepo: SecurityTokenApiRepository,
    private val obtainSecurityTokenInteractor: ObtainSecurityTokenInteractor,
    private val isLibsodiumEncryptionEnabled: () -> Boolean,
    private val appApiKeyRepo: AppApiKeyRepository,
    private val callback: Callback
) {
    interface Callback {
        fun onTokenReceived(token: String)

        fun onAuthenticationRequired()

        fun onDenied()

        fun onNetworkError()

        fun showError(message: String)

        fun onUnknownError()
    }

    companion object

    private suspend fun requestSecurityTokenViaGrpc(master: ByteArray) {
        // When no API key is stored, an empty string is passed, and the request is still made
        // rather than skipped.
        var apiKey: String = appApiKeyRepo.getApiKey()?.key ?: ""
        val response = obtainSecurityTokenInteractor.obtain(master, apiKey)
        when (response) {
            is ObtainSecurityTokenInteractor.Result.Success -> {
                callback.onTokenReceived(response.token)
            }
            ObtainSecurityTokenInteractor.Result.NetworkError -> {
                callback.onNetworkError()
            }
            ObtainSecurityTokenInteractor.Result.AuthenticationRequired -> {
                callback.onAuthenticationRequired()
            }
            // This Throttled case carries no wait time, so a generic "try later" message is shown,
            // unlike the REST path, which formats the remaining seconds.
            ObtainSecurityTokenInteractor.Result.Throttled -> {
                callback.showError(TermiusApplication.getTermiusAppContext().resources
                    .getString(R.string.new_crypto_migration_security_token_throttled_later))
            }
            ObtainSecurityTokenInteractor.Result.Denied -> {
                callback.onDenied()
            }
            is ObtainSecurityTokenInteractor.Result.Error -> {
                callback.showError(response.message)
            }
            else -> {
                callback.onUnknownError()
            }
        }
    }

    private suspend fun requestSecurityTokenViaRest(master: ByteArray) {
        // HexCodec turns each byte into two hex characters, so a 16-byte master becomes a
        // 32-character string before sending.
        when (val response = securityTokenApiRepo.requestSecurityToken(HexCodec.encode(master))) {
            is SecurityTokenApiRepository.Result.Success -> {
                callback.onTokenReceived(response.token)
            }
            is SecurityTokenApiRepository.Result.Unknown -> {
                callback.onUnknownError()
            }
            is SecurityTokenApiRepository.Result.Throttled -> {
                callback.showError(TermiusApplication.getTermiusAppContext().resources
                    .getString(R.string.new_crypto_migration_security_token_throttled_mm_ss,
                        TimeFormat.formatAsMmSs(response.seconds)))
            }
            is SecurityTokenApiRepository.Result.Denied -> {
                callback.onDenied()
            }
            is SecurityTokenApiRepository.Result.Error -> {
                callback.showError(response.message)
            }
            is SecurityTokenApiRepository.Result.Failure -> {
                callback.showError(response.message)
            }
            else -> {
                callback.onUnknownError()
            }
        }.exhaustive
    }

    suspend fun checkPassword(master: ByteArray) {
        // The flag is read on each call, so a change takes effect on the next password check.
        if (isLibsodiumEncryptionEnabled()) {
            requestSecurityTokenViaGrpc(master)
        } else {
            requestSecurityTokenViaRest(master)
        }
    }
}
