package com.server.auditor.ssh.client.app.interactor

import com.nulabinc.zxcvbn.Strength
import com.nulabinc.zxcvbn.Zxcvbn
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.fragments.loginregistration.PasswordStrengthStatusViewModel
import com.server.auditor.ssh.client.repositories.account.LocalAccountRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Rates a new password (zxcvbn) and, once it is strong enough, offers to look it up among the
 * passwords known from data breaches (the range query PasswordStrengthStatusViewModel makes).
 * Passwords come as the sign-up screen passes them: the hex of their UTF-8 bytes.
 */
class PasswordBreachChecker(
    private val callback: Callback,
    private val dispatcher: CoroutineDispatcher,
    private val localAccountRepository: LocalAccountRepository
) {

    interface Callback {
        fun onWarningUpdated(warning: String)
        fun onSuggestionsUpdated(suggestions: List<String>)
        fun onScoreUpdated(strength: Strength)
        fun onMatchRequiredScore()
        fun onWeakScore()
        fun onHibpCheckFinished()
        fun onHibpCheckInfoIsNotAvailable()
        fun onHibpCheckInfoReady()
        fun onHibpCheckProcessing()
        fun onHibpCheckingIsAvailable()
        fun onHibpCheckingIsNotAvailable()
        fun onUnableToCheckPasswordBreaches()
    }

    private val breachCheck = PasswordStrengthStatusViewModel()

    /** The user's own words (an e-mail, say) count against the password. */
    suspend fun measurePasswordStrength(password: ByteArray, userInputs: List<String> = emptyList()) {
        val strength = withContext(dispatcher) { Zxcvbn().measure(text(password), userInputs) }
        breachCheck.cancelPasswordBreachChecking()
        callback.onScoreUpdated(strength)
        callback.onWarningUpdated(strength.feedback.warning.orEmpty())
        callback.onSuggestionsUpdated(strength.feedback.suggestions.orEmpty())
        callback.onHibpCheckFinished()
        callback.onHibpCheckInfoIsNotAvailable()
        if (strength.score >= REQUIRED_SCORE) {
            callback.onMatchRequiredScore()
            // An account signed in through a single sign-on provider keeps no password to look up.
            if (localAccountRepository.isSSOConnected()) {
                callback.onHibpCheckingIsNotAvailable()
            } else {
                callback.onHibpCheckingIsAvailable()
            }
        } else {
            callback.onWeakScore()
            callback.onHibpCheckingIsNotAvailable()
        }
    }

    fun checkPasswordBreaches(password: ByteArray) {
        callback.onHibpCheckProcessing()
        breachCheck.startPasswordBreachChecking(text(password)) { found ->
            callback.onHibpCheckFinished()
            if (found < 0) {
                callback.onUnableToCheckPasswordBreaches()
            } else {
                val context = TermiusApplication.getTermiusAppContext()
                callback.onWarningUpdated(context.getString(
                    if (found == 1) R.string.hibp_password_found else R.string.hibp_password_not_found))
                callback.onHibpCheckInfoReady()
            }
        }
    }

    private fun text(password: ByteArray): String =
        String(HexCodec.hexStringToByteArray(String(password, Charsets.US_ASCII)), Charsets.UTF_8)

    companion object {
        const val REQUIRED_SCORE = 3
    }
}
