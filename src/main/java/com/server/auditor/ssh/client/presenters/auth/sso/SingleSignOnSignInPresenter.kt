/*
 * Continue signs in with the passphrase bytes and the identity token. A direct sign-in ends in
 * storeKeys, and so do results returned from the team set-up and two-factor screens. storeKeys has
 * ApiKeyInteractor store the API key with the e-mail and passphrase. On onKeysGenerated the
 * passphrase is zeroed, the sso_connected preference is set, a sync starts, terminal sessions are
 * reset and the flow finishes with resultLogined. Each failure goes through showError, which turns
 * the input fields back on. A password reset is a separate branch that calls LoginApi on the IO
 * dispatcher.
 */
package com.server.auditor.ssh.client.presenters.auth.sso

import android.text.Editable
import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.api.auth.LoginApi
import com.server.auditor.ssh.client.auth.interactors.LoginInteractor
import com.server.auditor.ssh.client.auth.interactors.signInEngine
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.contracts.auth.SingleSignOnSignInView
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.interactors.apikey.ApiKeyInteractor
import com.server.auditor.ssh.client.interactors.session.SessionManagerWrapper
import com.server.auditor.ssh.client.interactors.sync.SyncServiceWrapper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.InjectViewState
import moxy.MvpPresenter
import moxy.presenterScope
import java.io.IOException

/**
 * A known account that signed in with Google or Apple enters its encryption passphrase: the
 * account signs in with it and the identity token, keeps the API key and the session's key
 * (derived from the passphrase), syncs and finishes logged in. isTeamSetup is the flow's linking
 * flag (the identity token is registered for the account).
 */
@InjectViewState
class SingleSignOnSignInPresenter(
    private val email: String,
    private val firebaseToken: String,
    authMethod: Int,
    private val isTeamSetup: Boolean
) : MvpPresenter<SingleSignOnSignInView>(), LoginInteractor.LoginCallback, ApiKeyInteractor.Callback {

    // The passphrase as the sign-in takes it: the hex of its UTF-8 bytes.
    private var passphrase = ByteArray(0)
    /**
     * The engine is given this presenter as its LoginCallback.
     */
    private val loginInteractor = signInEngine(this)
    /**
     * onKeysGenerated and onKeyGenerationFail below are this presenter's side of the interactor's
     * callback.
     */
    private val apiKeyInteractor = ApiKeyInteractor(AppSettings.getInstance().keyValueStorage, this)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.initActionBar()
        // Continue stays off until onPassphraseTextChanged produces a non-empty array.
        viewState.updateContinueButtonEnabling(false)
    }

    fun onPassphraseTextChanged(text: Editable?) {
        // The old array is zeroed before it is replaced, so the previous passphrase doesn't stay
        // in memory through this field.
        passphrase.fill(0)
        passphrase = HexCodec.textToHexBytes(text)
        viewState.updateContinueButtonEnabling(passphrase.isNotEmpty())
    }

    fun onContinueClick() {
        viewState.showProgressDialog()
        viewState.updateInputFieldsEnabling(false)
        // This is the first attempt, so it carries no one-time code; the identity token goes in
        // the fourth slot.
        val credentials = LoginInteractor.AuthenticationCredentials(email, passphrase, null, firebaseToken)
        presenterScope.launch { loginInteractor.startGrpcSignIn(credentials) }
    }

    fun onForgotPasswordClick() {
        viewState.showResetPasswordDialog(email)
    }

    fun resetPassword(email: String) {
        presenterScope.launch {
            // The request runs on the IO dispatcher. An IOException becomes null, giving three
            // outcomes: true means sent, false means the server refused, and null means no
            // connection.
            val sent = withContext(Dispatchers.IO) {
                try {
                    LoginApi().resetPassword(email).isSuccessful
                } catch (e: IOException) {
                    null
                }
            }
            when (sent) {
                true -> viewState.showPasswordResetInstructionMessage()
                false -> viewState.showUnexpectedError()
                null -> viewState.showNetworkError()
            }
        }
    }

    fun onBackClick() {
        viewState.navigateUp()
    }

    /**
     * A result from the team set-up screen continues through the same key storing as a direct
     * sign-in.
     */
    fun onTeamSetupResult(model: AuthResponseModel) = storeKeys(model)

    fun onTwoFactorResult(model: Login2faAuthResponseModel) = storeKeys(model.authResponseModel)

    private fun storeKeys(model: AuthResponseModel) {
        // With no API key in the response the flow stops with the generic error. The progress
        // dialog is shown again because the two result paths arrive after showError has hidden it.
        val apiKey = model.apiKey ?: return showError { showUnexpectedError() }
        presenterScope.launch {
            viewState.showProgressDialog()
            // The passphrase is zeroed only in onKeysGenerated, so it is still intact here.
            apiKeyInteractor.storeApiKey(apiKey, email, passphrase)
        }
    }

    private fun showError(show: SingleSignOnSignInView.() -> Unit) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.show()
        }
    }

    override fun onKeysGenerated() {
        presenterScope.launch {
            // Zeroed only once the keys are stored. Any failure before this point keeps the bytes
            // so the user can retry.
            passphrase.fill(0)
            AppSettings.getInstance().preferences.edit().putBoolean("sso_connected", true).apply()
            viewState.hideProgressDialog()
            // The sync starts with false, and sessions are reset before the screen finishes.
            SyncServiceWrapper(AppDependencies.getInstance().syncServiceHelper).startSync(false)
            SessionManagerWrapper(SessionManager.getInstance()).resetSessions()
            viewState.finishFlowWithResult(LoginActivity.resultLogined)
        }
    }

    override fun onKeyGenerationFail(details: String) = showError { showKeyGenerationError(details) }

    override fun onLoggedIn(authResponse: AuthResponseModel) = storeKeys(authResponse)

    /**
     * Not a failure: showError is used to hide progress and turn the inputs back on before moving
     * to the team set-up screen. That screen's result returns through onTeamSetupResult.
     */
    override fun onLoggedInToTeamWithPersonalData(authResponse: AuthResponseModel) =
        showError { navigateToTeamSetupRequestScreen(authResponse) }

    override fun onLegacyLoginRequired(credentials: LoginInteractor.AuthenticationCredentials) {
        presenterScope.launch { loginInteractor.loginLegacy(credentials) }
    }

    override fun onLoginOTPError(authyErrorModel: AuthyTokenErrorModel) = showError {
        // The code screen receives the passphrase array decoded as US-ASCII, and its result comes
        // back through onTwoFactorResult.
        showTwoFactorVerifyCodeScreen(email, String(passphrase, Charsets.US_ASCII), firebaseToken)
    }

    override fun onSignInInvalidCredentials() = showError { showInvalidPassphraseError() }

    override fun onAuthIsBlocked(code: Int?) = showError { showSignInIsBlockedDialog(code) }

    override fun onLoginNetworkError() = showError { showNetworkError() }

    override fun onLoginError(error: String) = showError { showPassphraseError(error) }

    override fun onUserScheduledToDelete(errorMessage: String) = showError { showErrorSnackBar(errorMessage) }

    /**
     * A null message shows as an empty snackbar text.
     */
    override fun appIsOutDated(errorMessage: String?) = showError { showErrorSnackBar(errorMessage.orEmpty()) }

    override fun onLoginMinimalVersionError(minVersionErrorModel: MinimalVersionErrorModel) =
        showError { showErrorSnackBar(minVersionErrorModel.toString()) }

    /**
     * This callback and the three below it all end in the same generic error.
     */
    override fun onLoginFailed() = showError { showUnexpectedError() }

    override fun onSignInUnexpectedError() = showError { showUnexpectedError() }

    override fun onCannotInitializeClientSession() = showError { showUnexpectedError() }

    override fun onClientNotAgreeServerPublicData() = showError { showUnexpectedError() }
}
