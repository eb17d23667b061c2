/*
 * Each passphrase change replaces the stored bytes and starts a new strength measurement,
 * cancelling the one before. PasswordBreachChecker callbacks then update the rating, warning and
 * suggestions, set whether Continue is enabled and drive the breach-check controls. Continue
 * creates the account with the trial and single sign-on flags. On success the sync keys and
 * identities screen opens, and its result arrives as onTrialSetupResult, which signs in. A
 * successful sign-in stores the API key, and onKeysGenerated zeroes the passphrase, sets
 * sso_connected, syncs and finishes with resultTrialLogined. Every failure from sign-up, sign-in,
 * the breach check or key storage runs showError.
 */
package com.server.auditor.ssh.client.presenters.auth.sso

import android.text.Editable
import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.app.AppComponents
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.api.auth.SignUpApi
import com.server.auditor.ssh.client.app.interactor.PasswordBreachChecker
import com.server.auditor.ssh.client.app.providers.ClientInfoProvider
import com.server.auditor.ssh.client.auth.interactors.LoginInteractor
import com.server.auditor.ssh.client.auth.interactors.SignUpInteractor
import com.server.auditor.ssh.client.auth.interactors.signInEngine
import com.server.auditor.ssh.client.contracts.auth.SingleSignOnSignUpView
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.interactors.apikey.ApiKeyInteractor
import com.server.auditor.ssh.client.interactors.session.SessionManagerWrapper
import com.server.auditor.ssh.client.interactors.sync.SyncServiceWrapper
import com.server.auditor.ssh.client.repositories.account.LocalAccountRepository
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import moxy.InjectViewState
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * A new account that signed in with Google or Apple sets its encryption passphrase: its strength
 * is rated (and can be looked up among breached passwords); Continue creates the account with the
 * identity token, goes through the trial set-up, then signs in, keeps the keys, syncs and finishes
 * logged in. authType is the provider (1 Google, 2 Apple), authId the feature the sign-up was for.
 */
@InjectViewState
class SingleSignOnSignUpPresenter(
    private val email: String,
    private val firebaseToken: String,
    private val authType: Int,
    private val authId: Int
) : MvpPresenter<SingleSignOnSignUpView>(), PasswordBreachChecker.Callback, SignUpInteractor.SignUpCallback,
    LoginInteractor.LoginCallback, ApiKeyInteractor.Callback {

    // The passphrase as the sign-up takes it: the hex of its UTF-8 bytes.
    private var passphrase = ByteArray(0)
    /**
     * Holds the latest measurement so the next keystroke can cancel it instead of leaving it
     * running alongside the new one.
     */
    private var strengthJob: Job? = null
    /**
     * The checker is given this presenter as its callback and AppComponents.ioDispatcher to run
     * its work on.
     */
    private val hibpChecker = PasswordBreachChecker(this, AppComponents.ioDispatcher,
        LocalAccountRepository(AppSettings.getInstance()))
    private val signUpInteractor = SignUpInteractor(SignUpApi(), ClientInfoProvider(), this)
    private val loginInteractor = signInEngine(this)
    private val apiKeyInteractor = ApiKeyInteractor(AppSettings.getInstance().keyValueStorage, this)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        viewState.initActionBar()
        viewState.updateContinueButtonEnabling(false)
    }

    fun onPassphraseChanged(text: Editable?) {
        // The previous array is zeroed before a new one replaces it.
        passphrase.fill(0)
        passphrase = HexCodec.textToHexBytes(text)
        // The launched measurement uses this keystroke's array, and the previous measurement is
        // cancelled just below.
        val current = passphrase
        strengthJob?.cancel()
        strengthJob = presenterScope.launch { hibpChecker.measurePasswordStrength(current) }
    }

    fun onHibpClick() {
        // The button hides as the check starts. Progress and the outcome come back through the
        // onHibpCheck callbacks.
        viewState.updateHibpButtonVisibility(false)
        hibpChecker.checkPasswordBreaches(passphrase)
    }

    fun onHowDoWeKnowClick() {
        viewState.openHowDoWeKnowLink()
    }

    fun onBackPressed() {
        viewState.navigateUp()
    }

    fun onContinueClick() {
        viewState.showProgressDialog()
        viewState.updateInputFieldsEnabling(false)
        presenterScope.launch {
            // The account is created with the identity token, the trial enabled and the single
            // sign-on flag set. Outcomes arrive on the SignUpCallback methods.
            signUpInteractor.signUp(email, passphrase, firebaseToken, trialEnabled = true, isSingleSignOn = true)
        }
    }

    /**
     * Sign-in reuses the same passphrase, which is still intact because it is zeroed only in
     * onKeysGenerated. The input fields are still disabled from onContinueClick.
     */
    fun onTrialSetupResult(syncEverything: Boolean) {
        viewState.showProgressDialog()
        val credentials = LoginInteractor.AuthenticationCredentials(email, passphrase, null, firebaseToken)
        presenterScope.launch { loginInteractor.startGrpcSignIn(credentials) }
    }

    /**
     * The shared failure path hides progress, turns the inputs back on and then runs the caller's
     * view call.
     */
    private fun showError(show: SingleSignOnSignUpView.() -> Unit) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.show()
        }
    }

    // The passphrase's rating and breach check.

    override fun onScoreUpdated(strength: Strength) {
        // Like every checker callback here, this is launched on presenterScope, so the view is
        // updated from the presenter's scope whichever thread the checker calls from.
        presenterScope.launch { viewState.showPasswordStrength(strength) }
    }

    override fun onWarningUpdated(warning: String) {
        presenterScope.launch {
            // An empty warning hides the field instead of showing empty text.
            if (warning.isEmpty()) viewState.updatePasswordWarningVisibility(false) else viewState.setPasswordWarning(warning)
        }
    }

    override fun onSuggestionsUpdated(suggestions: List<String>) {
        presenterScope.launch {
            // A missing first or second suggestion hides its slot, and entries after the second
            // are ignored.
            suggestions.getOrNull(0)?.let { viewState.setFirstSuggestion(it) } ?: viewState.updateFirstSuggestionVisibility(false)
            suggestions.getOrNull(1)?.let { viewState.setSecondSuggestion(it) } ?: viewState.updateSecondSuggestionVisibility(false)
        }
    }

    override fun onMatchRequiredScore() {
        // This and onWeakScore are the only places that enable or disable Continue after
        // onFirstViewAttach turns it off, so the required score gates account creation.
        presenterScope.launch { viewState.updateContinueButtonEnabling(true) }
    }

    override fun onWeakScore() {
        presenterScope.launch { viewState.updateContinueButtonEnabling(false) }
    }

    override fun onHibpCheckFinished() {
        presenterScope.launch { viewState.updateHibpCheckingProgressVisibility(false) }
    }

    override fun onHibpCheckInfoIsNotAvailable() {
        presenterScope.launch { viewState.updateHowDoWeKnowVisibility(false) }
    }

    override fun onHibpCheckInfoReady() {
        presenterScope.launch { viewState.updateHowDoWeKnowVisibility(true) }
    }

    override fun onHibpCheckProcessing() {
        presenterScope.launch { viewState.updateHibpCheckingProgressVisibility(true) }
    }

    override fun onHibpCheckingIsAvailable() {
        presenterScope.launch { viewState.showHibpCheckingSuggestion() }
    }

    override fun onHibpCheckingIsNotAvailable() {
        presenterScope.launch { viewState.updateHibpButtonVisibility(false) }
    }

    /**
     * A failed breach check also runs the shared failure path, which hides the progress dialog and
     * turns the inputs back on as well as hiding the check's own progress.
     */
    override fun onUnableToCheckPasswordBreaches() = showError { updateHibpCheckingProgressVisibility(false) }

    // Creating the account.

    override fun onSignUpSuccess() {
        // The account now exists, and the flow goes on only when onTrialSetupResult is called.
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.navigateToSyncKeysAndIdentitiesScreen()
        }
    }

    override fun onSignUpInvalidReCaptcha(details: String) = showError { showErrorSnackBar(details) }

    override fun onSignUpUserAlreadyExists(details: String) = showError { showPassphraseError(details) }

    override fun onSignUpNetworkError() = showError { showNetworkError() }

    override fun onSignUpUnexpectedError() = showError { showUnexpectedError() }

    override fun onSignUpError(details: String) = showError { showErrorSnackBar(details) }

    /**
     * Throttling shows the blocked dialog with no code.
     */
    override fun onSignUpThrottlingError() = showError { showAuthBlockedDialog(null) }

    override fun onAuthFailed() = showError { showUnexpectedError() }

    // Signing in once the account exists.

    override fun onLoggedIn(authResponse: AuthResponseModel) {
        // No API key means the generic error. Otherwise storing the key reports back through
        // onKeysGenerated or onKeyGenerationFail while the progress dialog from onTrialSetupResult
        // stays up.
        val apiKey = authResponse.apiKey ?: return showError { showUnexpectedError() }
        presenterScope.launch { apiKeyInteractor.storeApiKey(apiKey, email, passphrase) }
    }

    /**
     * A team with personal data is treated like a plain sign-in here, so it goes straight to
     * storing keys.
     */
    override fun onLoggedInToTeamWithPersonalData(authResponse: AuthResponseModel) = onLoggedIn(authResponse)

    override fun onKeysGenerated() {
        presenterScope.launch {
            // The passphrase is zeroed only after the keys are stored, so earlier failures can
            // retry with it.
            passphrase.fill(0)
            AppSettings.getInstance().preferences.edit().putBoolean("sso_connected", true).apply()
            viewState.hideProgressDialog()
            // This sync starts with true, unlike the sign-in screen's false, and the flow finishes
            // with resultTrialLogined.
            SyncServiceWrapper(AppDependencies.getInstance().syncServiceHelper).startSync(true)
            SessionManagerWrapper(SessionManager.getInstance()).resetSessions()
            viewState.finishFlowWithResult(LoginActivity.resultTrialLogined)
        }
    }

    override fun onKeyGenerationFail(details: String) = showError { showErrorSnackBar(details) }

    override fun onLegacyLoginRequired(credentials: LoginInteractor.AuthenticationCredentials) {
        presenterScope.launch { loginInteractor.loginLegacy(credentials) }
    }

    /**
     * A one-time code request gets only the generic error here, because this screen opens no code
     * screen.
     */
    override fun onLoginOTPError(authyErrorModel: AuthyTokenErrorModel) = showError { showUnexpectedError() }

    override fun onSignInInvalidCredentials() = showError { showInvalidPassphraseError() }

    /**
     * The blocked dialog shows the server's code, which may be null.
     */
    override fun onAuthIsBlocked(code: Int?) = showError { showAuthBlockedDialog(code) }

    override fun onLoginNetworkError() = showError { showNetworkError() }

    override fun onLoginError(error: String) = showError { showErrorSnackBar(error) }

    override fun onUserScheduledToDelete(errorMessage: String) = showError { showErrorSnackBar(errorMessage) }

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
