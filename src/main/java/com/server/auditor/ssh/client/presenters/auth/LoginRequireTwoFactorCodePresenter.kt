/*
 * Checks the typed code, then runs one sign-in attempt at a time and turns each outcome into a
 * single view update. Confirm shows the progress dialog, disables itself and launches
 * startGrpcSignIn on presenterScope. The engine reports back through the LoginCallback methods
 * below. Both success callbacks go through finish, which hands a Login2faAuthResponseModel to the
 * view. Every failure goes through showError, which turns the confirm button back on. A legacy
 * sign-in request starts loginLegacy, and its outcome comes back through the same callbacks.
 */
package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.auth.interactors.LoginInteractor
import com.server.auditor.ssh.client.auth.interactors.signInEngine
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.contracts.auth.TwoFactorCodeView
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import kotlinx.coroutines.launch
import moxy.InjectViewState
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Signs in again with the e-mail and password (hex of its UTF-8 bytes) the log-in was given, now
 * with the one-time code the user typed, and hands the sign-in back to the screen that asked for
 * the code. twoFactorAuth is the identity provider's token of a single sign-on, "" for none.
 */
@InjectViewState
class LoginRequireTwoFactorCodePresenter(
    private val email: String,
    private val password: ByteArray,
    private val twoFactorAuth: String
) : MvpPresenter<TwoFactorCodeView>(), LoginInteractor.LoginCallback {

    /**
     * The trimmed text from the last onTwoFactorCodeChanged; an empty value stops a sign-in from
     * starting.
     */
    private var code = ""
    /**
     * The engine is given this presenter as its LoginCallback.
     */
    private val loginInteractor = signInEngine(this)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
    }

    fun onTwoFactorCodeChanged(code: String) {
        // Trimming turns " 123456 " into "123456" and turns whitespace-only input into "", which
        // confirm then rejects.
        this.code = code.trim()
    }

    fun onConfirmButtonClicked() {
        if (code.isEmpty()) {
            viewState.showEmptyTwoFactorCodeError()
            return
        }
        viewState.showProgressDialog()
        // Only showError turns the button back on, so a second tap can't start another sign-in
        // while one is running.
        viewState.updateConfirmButtonEnabling(false)
        // With no single sign-on token, the fourth credential is null rather than "".
        val credentials = LoginInteractor.AuthenticationCredentials(email, password, code, twoFactorAuth.ifEmpty { null })
        presenterScope.launch { loginInteractor.startGrpcSignIn(credentials) }
    }

    fun onBackPressed() {
        viewState.navigateUp()
    }

    /**
     * teamWithPersonalData is true only on the onLoggedInToTeamWithPersonalData path.
     */
    private fun finish(authResponse: AuthResponseModel, teamWithPersonalData: Boolean = false) = presenterScope.launch {
        viewState.hideProgressDialog()
        viewState.finishLoginRequireTwoFactorCodeFlow(Login2faAuthResponseModel(authResponse, teamWithPersonalData))
    }

    /**
     * The shared failure path hides the progress dialog, turns confirm back on and then runs the
     * caller's view call.
     */
    private fun showError(show: TwoFactorCodeView.() -> Unit) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateConfirmButtonEnabling(true)
            viewState.show()
        }
    }

    override fun onLoggedIn(authResponse: AuthResponseModel) {
        finish(authResponse)
    }

    override fun onLoggedInToTeamWithPersonalData(authResponse: AuthResponseModel) {
        finish(authResponse, true)
    }

    /**
     * Retries with the credentials the engine handed back, not with new ones built here.
     */
    override fun onLegacyLoginRequired(credentials: LoginInteractor.AuthenticationCredentials) {
        presenterScope.launch { loginInteractor.loginLegacy(credentials) }
    }

    override fun onLoginOTPError(authyErrorModel: AuthyTokenErrorModel) = showError { showOTPTokenError() }

    /**
     * An empty twoFactorAuth means a plain e-mail and password sign-in, so the error names the
     * credentials; with a token it names the passphrase.
     */
    override fun onSignInInvalidCredentials() = showError {
        if (twoFactorAuth.isEmpty()) showInvalidCredentialsError() else showInvalidPassphraseError()
    }

    override fun onAuthIsBlocked(code: Int?) = showError { showSignInIsBlockedDialog(code) }

    override fun onLoginNetworkError() = showError { showNetworkError() }

    override fun onLoginError(error: String) = showError { showErrorMessage(error) }

    override fun onUserScheduledToDelete(errorMessage: String) = showError { showErrorMessage(errorMessage) }

    /**
     * A null message falls back to the generic unexpected error.
     */
    override fun appIsOutDated(errorMessage: String?) =
        showError { errorMessage?.let { showErrorMessage(it) } ?: showUnexpectedError() }

    override fun onLoginMinimalVersionError(minVersionErrorModel: MinimalVersionErrorModel) =
        showError { showErrorMessage(minVersionErrorModel.toString()) }

    /**
     * This callback and the three below it all end in the same generic error.
     */
    override fun onLoginFailed() = showError { showUnexpectedError() }

    override fun onSignInUnexpectedError() = showError { showUnexpectedError() }

    override fun onCannotInitializeClientSession() = showError { showUnexpectedError() }

    override fun onClientNotAgreeServerPublicData() = showError { showUnexpectedError() }
}
