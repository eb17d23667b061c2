/*
 * Runs the log-in screen as a Moxy presenter. The screen feeds in the e-mail and the password,
 * then onLoginRequested starts the sign-in engine. Its LoginCallback answers lead either to
 * applyLoginResponse, which tracks the log-in and stores the API key with the password, or to
 * showError. Once the key is stored, onKeysGenerated starts the sync and finishes. Google and
 * Apple tokens go through proceedSingleSignOn to the social log-in interactor, and a password
 * reset calls the log-in API directly.
 */
package com.server.auditor.ssh.client.presenters.auth

import android.content.Intent
import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.server.auditor.ssh.client.analytics.auth.AuthRepository
import com.server.auditor.ssh.client.app.AppComponents
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.api.auth.LoginApi
import com.server.auditor.ssh.client.auth.SocialSignInManager
import com.server.auditor.ssh.client.auth.interactors.LoginInteractor
import com.server.auditor.ssh.client.auth.interactors.SocialLoginInteractor
import com.server.auditor.ssh.client.auth.interactors.signInEngine
import com.server.auditor.ssh.client.contracts.auth.AuthView
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.interactors.apikey.ApiKeyInteractor
import com.server.auditor.ssh.client.interactors.session.SessionManagerWrapper
import com.server.auditor.ssh.client.interactors.sync.SyncServiceWrapper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.analytics.TrackerEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.InjectViewState
import moxy.MvpPresenter
import moxy.presenterScope
import java.io.IOException

/**
 * The log-in screen: signs in with the e-mail and password (SRP, or the REST log-in when the
 * service asks for it), keeps the API key and session key, starts the sync and finishes; sends the
 * password-reset request; hands Google and Apple sign-in on to the single sign-on flow.
 */
@InjectViewState
class LoginPresenter(
    private val authMethod: Int,
    private var email: String
) : MvpPresenter<AuthView>(),
    SocialSignInManager.SignInCallback,
    SocialLoginInteractor.AuthCallbacks,
    LoginInteractor.LoginCallback,
    ApiKeyInteractor.Callback {

    // The password as the screen gives it (the hex of its UTF-8 bytes); emptied once stored.
    private var password = ByteArray(0)

    private val loginApi = LoginApi()
    private val loginInteractor = signInEngine(this)
    /**
     * The social log-in builds its repository from the app's API client, token storage and device
     * storage.
     */
    private val socialLoginInteractor = SocialLoginInteractor(with(AppComponents.instance) {
        AuthRepository(getApiClient(), getTokenStorage(), getDeviceStorage()) }, this)
    private val apiKeyInteractor = ApiKeyInteractor(AppSettings.getInstance().keyValueStorage, this)
    /**
     * The sync and session wrappers are built once per presenter and used only after the keys are
     * stored.
     */
    private val syncServiceWrapper = SyncServiceWrapper(AppDependencies.getInstance().syncServiceHelper)
    private val sessionManagerWrapper = SessionManagerWrapper(SessionManager.getInstance())

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.initSSO()
        // An empty e-mail leaves the field as the screen already has it.
        if (email.isNotEmpty()) {
            viewState.updateEmailField(email)
        }
    }

    fun onEmailChanged(email: String) {
        // Kept trimmed, so spaces around the address never reach the sign-in, the tracking or the
        // reset dialog.
        this.email = email.trim()
    }

    fun onLoginClick(password: ByteArray) {
        // The previous password array is zeroed before it is replaced.
        this.password.fill(0)
        this.password = password
    }

    fun onLoginRequested() {
        presenterScope.launch {
            viewState.showProgressDialog()
            // The inputs stay disabled while the sign-in runs; showError enables them again, and
            // success leaves the screen.
            viewState.updateInputFieldsEnabling(false)
            loginInteractor.startGrpcSignIn(LoginInteractor.AuthenticationCredentials(email, password))
        }
    }

    fun onForgotPasswordClick() {
        presenterScope.launch { viewState.showResetPasswordDialog(email) }
    }

    /**
     * Sends the reset for the address confirmed in the dialog, which may differ from the field's
     * value.
     */
    fun onResetPasswordConfirmed(email: String) {
        presenterScope.launch {
            // Three outcomes: true when the request succeeded, false when the server answered with
            // a non-success status, and null when an IOException stopped it. Each outcome maps to
            // one message below.
            val sent = withContext(Dispatchers.IO) {
                try {
                    loginApi.resetPassword(email).isSuccessful
                } catch (e: IOException) {
                    null
                }
            }
            when (sent) {
                true -> viewState.showResetPasswordLinkSuccessfullySent()
                false -> viewState.showUnexpectedError()
                null -> viewState.showNetworkError()
            }
        }
    }

    fun onBackPressed() {
        presenterScope.launch { viewState.navigateUp() }
    }

    fun onGoogleSignInClick() {
        presenterScope.launch { viewState.tryToAuthenticateWithGoogle() }
    }

    fun onAppleSignInClick() {
        presenterScope.launch { viewState.tryToAuthenticateWithApple() }
    }

    fun onSignOnWithGoogleDataReceived(data: Intent?) {
        presenterScope.launch {
            viewState.showProgressDialog()
            viewState.startGoogleSignOnProcess(data)
        }
    }

    fun onTeamSetupResult(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            viewState.showProgressDialog()
            applyLoginResponse(authResponseModel)
        }
    }

    fun on2faResult(model: Login2faAuthResponseModel) {
        // Accounts of a team with personal data go to the team setup screen instead of storing
        // keys here.
        if (model.teamWithPersonalData) {
            onLoggedInToTeamWithPersonalData(model.authResponseModel)
            return
        }
        presenterScope.launch {
            viewState.showProgressDialog()
            applyLoginResponse(model.authResponseModel)
        }
    }

    private suspend fun applyLoginResponse(model: AuthResponseModel) {
        val apiKey = model.apiKey
        if (apiKey == null) {
            // Leaves the progress only through showError, so the inputs come back enabled.
            showError { viewState.showUnexpectedError() }
            return
        }
        // The account may be missing, in which case the log-in is tracked without a plan.
        val account = model.bulkAccountResponse.account
        AnalyticsTracker.getInstance().trackLogin(email,
            account?.let { UserPlanModel(it.planType, it.userId) }, TrackerEvents.LoginMethod.EMAIL)
        // The field is swapped for an empty array before storing, so a later onLoginClick zeroes
        // that empty array and not the one being stored. The local copy is zeroed once storeApiKey
        // has returned.
        val password = this.password
        this.password = ByteArray(0)
        apiKeyInteractor.storeApiKey(apiKey, email, password)
        password.fill(0)
    }

    /**
     * All failure answers come through here: in presenterScope the progress is hidden, the inputs
     * are enabled again, and then the message is shown.
     */
    private fun showError(show: () -> Unit) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            show()
        }
    }

    /**
     * Reached once the API key is stored: it hides the progress, starts the sync, resets the
     * sessions, then finishes with success.
     */
    override fun onKeysGenerated() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            syncServiceWrapper.startSync(false)
            sessionManagerWrapper.resetSessions()
            viewState.finishWithSuccess()
        }
    }

    /**
     * A failed key generation keeps the user on the screen with its details shown.
     */
    override fun onKeyGenerationFail(details: String) = showError { viewState.showKeyGenerationError(details) }

    override fun onLoggedIn(authResponse: AuthResponseModel) {
        presenterScope.launch { applyLoginResponse(authResponse) }
    }

    /**
     * Sent through showError so that the progress closes and the inputs return before the team
     * setup screen opens.
     */
    override fun onLoggedInToTeamWithPersonalData(authResponse: AuthResponseModel) =
        showError { viewState.showTeamRequestSetupScreen(authResponse) }

    override fun onLegacyLoginRequired(credentials: LoginInteractor.AuthenticationCredentials) {
        // The legacy log-in runs in presenterScope with the same credentials that the sign-in
        // engine handed back.
        presenterScope.launch { loginInteractor.loginLegacy(credentials) }
    }

    /**
     * The password bytes are turned into text as US-ASCII for the two-factor screen, together with
     * the e-mail.
     */
    override fun onLoginOTPError(authyErrorModel: AuthyTokenErrorModel) =
        showError { viewState.showRequireTwoFactorVerificationScreen(email, String(password, Charsets.US_ASCII)) }

    /**
     * Version, log-in, deletion and out-of-date messages all show as an error under the e-mail
     * field.
     */
    override fun onLoginMinimalVersionError(minVersionErrorModel: MinimalVersionErrorModel) =
        showError { viewState.showEmailFieldError(minVersionErrorModel.toString()) }

    override fun onLoginNetworkError() = showError { viewState.showNetworkError() }

    override fun onLoginError(error: String) = showError { viewState.showEmailFieldError(error) }

    override fun onLoginFailed() = showError { viewState.showUnexpectedError() }

    override fun onSignInUnexpectedError() = showError { viewState.showUnexpectedError() }

    /**
     * The optional block code is passed to the dialog as it came.
     */
    override fun onAuthIsBlocked(code: Int?) = showError { viewState.showLoginBlockedDialog(code) }

    override fun onUserScheduledToDelete(errorMessage: String) = showError { viewState.showEmailFieldError(errorMessage) }

    override fun appIsOutDated(errorMessage: String?) = showError { viewState.showEmailFieldError(errorMessage) }

    override fun onSignInInvalidCredentials() = showError { viewState.showInvalidCredentialsError() }

    override fun onCannotInitializeClientSession() = showError { viewState.showUnexpectedError() }

    override fun onClientNotAgreeServerPublicData() = showError { viewState.showUnexpectedError() }

    // Google and Apple sign-in, handed on to the single sign-on flow.

    private fun proceedSingleSignOn(token: String, email: String, authType: Int) {
        // Signs out of the Firebase auth manager before the token reaches the social log-in, under
        // the progress dialog.
        presenterScope.launch {
            viewState.showProgressDialog()
            viewState.makeFirebaseAuthManagerSignedOut()
            socialLoginInteractor.authenticate(token, email, authType)
        }
    }

    override fun onCredentialsReady(token: String, email: String) {
        presenterScope.launch { viewState.makeGoogleClientSignedOut() }
        // Google sign-in also signs the Google client out and uses auth type 1; Apple, through
        // onTokenAndEmail, uses type 2.
        proceedSingleSignOn(token, email, 1)
    }

    override fun onTokenAndEmail(token: String, email: String) = proceedSingleSignOn(token, email, 2)

    /**
     * Error and failure messages show as an error snackbar; a sign-in already in progress shows as
     * an info snackbar.
     */
    override fun onErrorMessage(message: String) = showError { viewState.showErrorSnackBar(message) }

    override fun onFailure(message: String) = showError { viewState.showErrorSnackBar(message) }

    override fun onAlreadyInProgress(message: String) = showError { viewState.showInfoSnackBar(message) }

    override fun onUserCancelled() {
        // A cancelled sign-in only hides the progress and shows no message.
        presenterScope.launch { viewState.hideProgressDialog() }
    }

    /**
     * Network errors from the social log-in and from Firebase both show the same network error.
     */
    override fun onNetworkError() = showError { viewState.showNetworkError() }

    override fun onFirebaseNetworkErrorOccurred() = showError { viewState.showNetworkError() }

    override fun onFirebaseDetectActionFailed(error: String) = showError { viewState.showErrorSnackBar(error) }

    /**
     * Throttling shows the seconds left before another try, as Firebase reported them.
     */
    override fun onFirebaseDetectActionThrottled(secondsRemaining: Int) =
        showError { viewState.showThrottlingError(secondsRemaining) }

    /**
     * When sign-up or sign-in is still needed, the progress closes and the matching single sign-on
     * screen opens with the Firebase token; sign-up also carries this screen's authMethod.
     */
    override fun onFirebaseSignUpRequire(firebaseToken: String, email: String, type: Int) =
        showError { viewState.showSingleSignOnSignUpScreen(email, firebaseToken, type, authMethod) }

    override fun onFirebaseSignInRequire(firebaseToken: String, email: String, type: Int, firebaseRegistered: Boolean) =
        showError { viewState.showSingleSignOnSignInScreen(email, firebaseToken, type, firebaseRegistered) }
}
