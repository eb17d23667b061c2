package com.server.auditor.ssh.client.auth.interactors

import com.server.auditor.ssh.client.analytics.auth.AuthRepository

/**
 * Signs in with the identity token that Google or Apple sign-in gave (type 1 Google, 2 Apple) and
 * reports the outcome to the screen's callbacks.
 */
class SocialLoginInteractor(
    private val authRepository: AuthRepository,
    private val callbacks: AuthCallbacks
) {

    interface AuthCallbacks {
        fun onFirebaseNetworkErrorOccurred()
        fun onFirebaseDetectActionFailed(error: String)
        fun onFirebaseDetectActionThrottled(secondsRemaining: Int)
        fun onFirebaseSignUpRequire(firebaseToken: String, email: String, type: Int)
        fun onFirebaseSignInRequire(firebaseToken: String, email: String, type: Int, firebaseRegistered: Boolean)
    }

    suspend fun authenticate(firebaseToken: String, email: String, type: Int) {
        when (val result = authRepository.authenticate(firebaseToken, email, type)) {
            // The account is registered for this sign-in; its key is stored once the passphrase is checked.
            is AuthRepository.Result.Success -> callbacks.onFirebaseSignInRequire(firebaseToken, email, type, true)
            is AuthRepository.Result.AccountNotFound -> callbacks.onFirebaseSignUpRequire(firebaseToken, email, type)
            is AuthRepository.Result.Throttled -> callbacks.onFirebaseDetectActionThrottled(result.seconds)
            is AuthRepository.Result.Error -> callbacks.onFirebaseDetectActionFailed(result.message)
            is AuthRepository.Result.NetworkError -> callbacks.onFirebaseNetworkErrorOccurred()
        }
    }
}
