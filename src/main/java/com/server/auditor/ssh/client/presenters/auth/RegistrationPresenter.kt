/*
 * Drives the email sign-up screen: it holds the typed email and password bytes, re-checks the form
 * as email and password-strength callbacks arrive, and enables the register button only when the
 * form passes. Registering shows a reCAPTCHA, then sends the token with the credentials to
 * SignUpInteractor. Once onTrialSetupRequestFinished is called, the same credentials start a gRPC
 * sign-in through LoginInteractor, and a successful login hands the API key, email and password to
 * ApiKeyInteractor. Google sign-in tokens go to SocialLoginInteractor, whose callbacks lead to
 * single sign-on screens. Most interactor callbacks re-enter presenterScope before touching
 * viewState.
 */
package com.server.auditor.ssh.client.presenters.auth

import android.content.Intent
import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.app.AppComponents
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.api.auth.LoginApi
import com.server.auditor.ssh.client.app.api.auth.SignUpApi
import com.server.auditor.ssh.client.app.interactor.PasswordBreachChecker
import com.server.auditor.ssh.client.app.providers.ClientInfoProvider
import com.server.auditor.ssh.client.app.crypto.EncryptionKeyCryptoSystem
import com.server.auditor.ssh.client.app.crypto.SrpSession
import com.server.auditor.ssh.client.app.grpc.signin.GrpcSignInApi
import com.server.auditor.ssh.client.contracts.auth.SignUpView
import com.server.auditor.ssh.client.interactors.apikey.ApiKeyInteractor
import com.server.auditor.ssh.client.auth.interactors.LoginInteractor
import com.server.auditor.ssh.client.auth.interactors.SignUpInteractor
import com.server.auditor.ssh.client.auth.interactors.SocialLoginInteractor
import com.server.auditor.ssh.client.interactors.session.SessionManagerWrapper
import com.server.auditor.ssh.client.interactors.sync.SyncServiceWrapper
import com.server.auditor.ssh.client.analytics.auth.AuthRepository
import com.server.auditor.ssh.client.repositories.account.LocalAccountRepository
import com.server.auditor.ssh.client.analytics.user.UserRepository
import com.server.auditor.ssh.client.analytics.storage.DbAdapterBundle
import com.server.auditor.ssh.client.analytics.device.DeviceInfoRepository
import com.server.auditor.ssh.client.auth.SocialSignInManager
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.analytics.TrackerEvents
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * loginType is passed on to the login and single sign-on screens and to analytics, and turns on
 * single sign-on sign-up when it equals 117. trialEnabled selects the finish result, the sync mode
 * and whether registration is tracked at all.
 */
class RegistrationPresenter(
    private var loginType: Int = 109,
    private var email: String = "",
    private var trialEnabled: Boolean = true
) : MvpPresenter<SignUpView>(),
    SocialSignInManager.SignInCallback,
    SocialLoginInteractor.AuthCallbacks,
    LoginInteractor.LoginCallback,
    SignUpInteractor.SignUpCallback,
    ApiKeyInteractor.Callback,
    PasswordBreachChecker.Callback
{

    // Raw password bytes so they can be zeroed in place. Each replacement or navigation away first
    // zeroes the old array with clearPassword.
    internal var password = ByteArray(0)
    // Last strength score from onScoreUpdated; isFormValid compares it with
    // MINIMAL_PASSWORD_SCORE.
    private var score = 0
    // Job of the breach check for the latest password, kept so the next entry can cancel it.
    private var sessionJob: Job? = null

    // Zeroes whatever array the field holds now. Once the field has been swapped for an empty
    // array, this no longer reaches the bytes given away earlier.
    private fun clearPassword() {
        password.fill(0)
    }

    // Local database adapters run on Dispatchers.IO and are used only by loginInteractor. Every
    // field here is built when the presenter is constructed, so AppDependencies, AppComponents and
    // AppSettings must already be initialised.
    private val dbAdapters = DbAdapterBundle(
            Dispatchers.IO,
            AppDependencies.getInstance().getGroupDbAdapter(),
            AppDependencies.getInstance().getHostsDbAdapter(),
            AppDependencies.getInstance().getKnownHostsDbAdapter(),
            AppDependencies.getInstance().getPfRulesDbAdapter(),
            AppDependencies.getInstance().getSshConfigDbAdapter(),
            AppDependencies.getInstance().getIdentityDbAdapter(),
            AppDependencies.getInstance().getSshKeyDbAdapter(),
            AppDependencies.getInstance().getTagDbAdapter(),
            AppDependencies.getInstance().getTagHostDbAdapter(),
            AppDependencies.getInstance().getTelnetConfigDbAdapter(),
            AppDependencies.getInstance().getLastConnectionDbAdapter()
    )

    // Reports through the PasswordBreachChecker.Callback methods below, from the onHibpCheck*
    // group through to onUnableToCheckPasswordBreaches.
    internal val hibpChecker = PasswordBreachChecker(this,
            AppComponents.ioDispatcher, LocalAccountRepository(AppSettings.getInstance()))
    private val signUpInteractor = SignUpInteractor(SignUpApi(), ClientInfoProvider(), this)
    private val socialLoginInteractor = SocialLoginInteractor(with(AppComponents.instance) {
            AuthRepository(getApiClient(), getTokenStorage(), getDeviceStorage()) }, this)
    // Sign-in uses SRP and encryption-key helpers. Results return through the
    // LoginInteractor.LoginCallback methods such as onLoggedIn and onLegacyLoginRequired.
    private val loginInteractor = LoginInteractor(GrpcSignInApi(), UserRepository(LoginApi(), AppComponents.ioDispatcher, AppComponents.gson), dbAdapters,
            SrpSession(), EncryptionKeyCryptoSystem(), DeviceInfoRepository(MobileDeviceHelper(), AppSettings.getInstance().keyValueStorage), this)
    private val apiKeyInteractor = ApiKeyInteractor(AppSettings.getInstance().keyValueStorage, this)
    private val syncServiceWrapper = SyncServiceWrapper(AppDependencies.getInstance().syncServiceHelper)
    private val sessionManagerWrapper = SessionManagerWrapper(SessionManager.getInstance())
    private val analyticsTracker = AnalyticsTracker.getInstance()

    // Hands the entered credentials over to the API key storage and drops the presenter's copy.
    private fun applyLoginResponse(model: AuthResponseModel) {
        // Both fields must still be filled. An empty email or an already handed-over password is
        // treated as a failed login and routed to onLoginFailed.
        if (password.isNotEmpty() && email.isNotEmpty()) {
            TermiusApplication.setLoggedIn(true)
            val account = model.bulkAccountResponse.account
            // A missing account gives a null plan model, so the login is tracked without plan
            // data.
            val userPlanModel = if (account == null) null else UserPlanModel(account.planType, account.userId)
            AnalyticsTracker.getInstance().trackLogin(email, userPlanModel, TrackerEvents.LoginMethod.EMAIL)
            val apiKey = model.apiKey
            // The locals capture email and password before the field is reset. The launched
            // coroutine then stores exactly these values, even if the fields change or
            // clearPassword runs later.
            val email = this.email
            val password = this.password
            this.password = ByteArray(0)
            if (apiKey != null) {
                presenterScope.launch { apiKeyInteractor.storeApiKey(apiKey, email, password) }
            }
        } else onLoginFailed()
    }

    private fun isFormValid(): Boolean = !isPasswordEmpty() && isScoreSufficient() && isEmailValid()

    // isBlank is also true for an empty string, so "" and "   " both fail.
    private fun isEmailValid(): Boolean = email.isNotEmpty() && !email.isBlank()

    private fun isPasswordEmpty(): Boolean = password.isEmpty()

    private fun isScoreSufficient(): Boolean = score >= MINIMAL_PASSWORD_SCORE

    // Shows progress and locks the inputs before sign-up starts. Each sign-up error callback below
    // unlocks them again.
    private fun handleReCaptchaToken(token: String) {
        viewState.showProgressDialog()
        viewState.updateInputFieldsEnabling(false)
        startSignUpProcess(token)
    }

    // Shows progress but leaves the inputs enabled. That is why the social-flow error callbacks,
    // such as onErrorMessage and onFailure, only hide the dialog. The view's Firebase sign-in is
    // signed out before authenticating.
    private fun proceedSingleSignOn(key: String, email: String, authType: Int) {
        viewState.showProgressDialog()
        viewState.makeFirebaseAuthManagerSignedOut()
        presenterScope.launch { socialLoginInteractor.authenticate(key, email, authType) }
    }

    // Signs the Google client out, then authenticates with auth type 1. onTokenAndEmail takes the
    // same path with type 2.
    override fun onCredentialsReady(token: String, email: String) {
        presenterScope.launch {
            viewState.makeGoogleClientSignedOut()
            proceedSingleSignOn(token, email, 1)
        }
    }

    override fun onErrorMessage(error: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showErrorSnackBar(error)
        }
    }

    override fun onSignUpInvalidReCaptcha(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showErrorSnackBar(details)
        }
    }

    // Runs on every attach, not only the first, so a recreated view gets the stored email back.
    override fun attachView(view: SignUpView?) {
        super.attachView(view)
        presenterScope.launch { viewState.updateEmailField(email) }
    }

    // Zeroes the password before leaving for the login screen; only the email and loginType are
    // carried over.
    fun onAcceptExistingAccountDialog() {
        presenterScope.launch {
            clearPassword()
            viewState.showLoginScreen(email, loginType)
        }
    }

    override fun onSignUpUserAlreadyExists(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showExistingAccountDialog()
        }
    }

    override fun onSignUpNetworkError() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showNetworkError()
        }
    }

    override fun onSignUpUnexpectedError() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showUnexpectedError()
        }
    }

    // Funnels the social-auth failure into the sign-up error path, which also re-enables the
    // inputs.
    override fun onAuthFailed() {
        presenterScope.launch { onSignUpUnexpectedError() }
    }

    fun onAlreadyHaveAnAccountButtonClicked() {
        presenterScope.launch {
            clearPassword()
            viewState.showLoginScreen(email, loginType)
        }
    }

    fun onAppleSignInButtonClicked() {
        presenterScope.launch {
            viewState.tryToAuthenticateWithApple()
        }
    }

    fun onBackPressed() {
        presenterScope.launch { viewState.navigateUp() }
    }

    // Only the email field is re-checked here. Changes to the password re-enable the button
    // through the score callbacks instead.
    fun onEmailEntered(email: String) {
        presenterScope.launch {
            this@RegistrationPresenter.email = email
            viewState.updateRegisterButtonEnabling(isFormValid())
        }
    }

    fun onGoogleSignInButtonClicked() {
        presenterScope.launch {
            viewState.tryToAuthenticateWithGoogle()
        }
    }

    // Hides the button first so the check cannot be started twice from the UI, then checks the
    // bytes held right now.
    fun onHibpCheckButtonClicked() {
        presenterScope.launch {
            viewState.updateHibpButtonVisibility(false)
            hibpChecker.checkPasswordBreaches(password)
        }
    }

    fun onHowDoWeKnowButtonClicked() {
        presenterScope.launch { viewState.openHowDoWeKnowLink() }
    }

    override fun onAlreadyInProgress(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showInfoSnackBar(details)
        }
    }

    // Restarts the breach check for every newly entered password.
    fun onPasswordEntered(password: ByteArray) {
        // The old array is zeroed before the field points at the new one. Cancelling sessionJob
        // stops the previous password's check, so only the latest entry keeps running.
        presenterScope.launch {
            clearPassword()
            this@RegistrationPresenter.password = password
            sessionJob?.cancel()
            sessionJob = presenterScope.launch { runPasswordBreachCheck(this@RegistrationPresenter) }
        }
    }

    override fun onAuthIsBlocked(availableAt: Int?) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showAuthBlockedDialog(availableAt)
        }
    }

    override fun onClientNotAgreeServerPublicData() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showUnexpectedError()
        }
    }

    fun onPasswordRequirementNoteClicked() {
        presenterScope.launch {
            viewState.openPasswordRequirementLink()
        }
    }

    override fun onFirebaseDetectActionThrottled(remainingSeconds: Int) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showThrottlingError(remainingSeconds)
        }
    }

    override fun onUserCancelled() {
        presenterScope.launch { viewState.hideProgressDialog() }
    }

    override fun onFirebaseDetectActionFailed(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showErrorSnackBar(details)
        }
    }

    // The Firebase account needs a Termius sign-up. The token, email, auth type and this screen's
    // loginType move to the single sign-on sign-up screen.
    override fun onFirebaseSignUpRequire(firebaseToken: String, email: String, authType: Int) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showSingleSignOnSignUpScreen(email, firebaseToken, authType, loginType)
        }
    }

    override fun onTokenAndEmail(firebaseToken: String, email: String) {
        presenterScope.launch {
            proceedSingleSignOn(firebaseToken, email, 2)
        }
    }

    override fun onSignUpError(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showEmailFieldError(details)
        }
    }

    fun onReCaptchaFailure() {
        presenterScope.launch { viewState.showReCaptchaError() }
    }

    fun onReCaptchaSuccess(token: String) {
        presenterScope.launch { handleReCaptchaToken(token) }
    }

    // The button only requests a reCAPTCHA. Sign-up itself starts in onReCaptchaSuccess.
    fun onRegisterButtonClicked() {
        presenterScope.launch { viewState.showReCaptcha() }
    }

    fun onSignOnWithGoogleDataReceived(data: Intent?) {
        presenterScope.launch {
            viewState.showProgressDialog()
            viewState.startGoogleSignOnProcess(data)
        }
    }

    override fun onWarningUpdated(warning: String) {
        presenterScope.launch {
            applyWarning(warning, this@RegistrationPresenter)
        }
    }

    override fun onFirebaseSignInRequire(firebaseToken: String, email: String, authType: Int, isEncrypted: Boolean) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showSingleSignOnSignInScreen(email, firebaseToken, authType, isEncrypted)
        }
    }

    override fun onSuggestionsUpdated(suggestions: List<String>) {
        presenterScope.launch {
            applySuggestions(suggestions, this@RegistrationPresenter)
        }
    }

    // Stores the score before the view is updated. onMatchRequiredScore and onWeakScore then
    // recompute the button state from it.
    override fun onScoreUpdated(strength: Strength) {
        presenterScope.launch {
            score = strength.score
            viewState.updatePasswordStrengthScore(strength)
        }
    }

    // Both outcomes call isFormValid, so the email and password checks still apply even when the
    // score matches.
    override fun onMatchRequiredScore() {
        presenterScope.launch { viewState.updateRegisterButtonEnabling(isFormValid()) }
    }

    override fun onWeakScore() {
        presenterScope.launch { viewState.updateRegisterButtonEnabling(isFormValid()) }
    }

    // Registration analytics are sent only when trialEnabled is true, with source 0.
    private fun logSignUpEvent() {
        if (!trialEnabled) return
        analyticsTracker.trackRegistration(
            email,
            analyticsTracker.getRegistrationType(loginType),
            analyticsTracker.getRegistrationSource(ANALYTICS_TRACKER_NO_SOURCE)
        )
    }

    // Builds credentials from the current email and the password array itself, so the login reads
    // the same bytes that were used for sign-up.
    private fun startLoginProcess() {
        viewState.showProgressDialog()
        viewState.updateInputFieldsEnabling(false)
        val credentials = LoginInteractor.AuthenticationCredentials(email, password)
        presenterScope.launch {
            loginInteractor.startGrpcSignIn(credentials)
        }
    }

    // Starts the sign-in with the credentials kept from sign-up. The resulting login ends in
    // onLoggedIn or one of the login error callbacks.
    fun onTrialSetupRequestFinished(isSuccess: Boolean) {
        presenterScope.launch {
            viewState.showProgressDialog()
            viewState.updateInputFieldsEnabling(false)
            startLoginProcess()
        }
    }

    // isSingleSignOn is true only when loginType is 117. With the default 109 it is false.
    private fun startSignUpProcess(reCaptchaToken: String) {
        presenterScope.launch {
            signUpInteractor.signUp(
                email,
                password,
                reCaptchaToken,
                trialEnabled = trialEnabled,
                isSingleSignOn = loginType == 117
            )
        }
    }

    // Success only records analytics and opens the key and identity sync screen. The password
    // stays in memory for the login that follows onTrialSetupRequestFinished.
    override fun onSignUpSuccess() {
        presenterScope.launch {
            logSignUpEvent()
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showSyncKeysAndIdentitiesScreen()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        presenterScope.launch {
            viewState.initView()
            viewState.initSSO()
        }
    }

    override fun onKeyGenerationFail(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showEmailFieldError(details)
        }
    }

    // Starts sync, resets SSH sessions and zeroes the password before finishing. The view finishes
    // with 2 when trialEnabled is true and with 1 otherwise.
    override fun onKeysGenerated() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            syncServiceWrapper.startSync(trialEnabled)
            sessionManagerWrapper.resetSessions()
            clearPassword()
            if (trialEnabled) {
                viewState.finishWithResult(2)
            } else {
                viewState.finishWithResult(1)
            }
        }
    }

    override fun onSignInUnexpectedError() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showUnexpectedError()
        }
    }

    override fun onSignInInvalidCredentials() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showInvalidCredentialsError()
        }
    }

    // Only hides progress and shows the message. Inputs are not re-enabled, which matches flows
    // that never disabled them.
    override fun onFailure(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showErrorSnackBar(details)
        }
    }

    override fun onUserScheduledToDelete(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showEmailFieldError(details)
        }
    }

    override fun appIsOutDated(detail: String?) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showEmailFieldError(detail)
        }
    }

    override fun onNetworkError() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showNetworkError()
        }
    }

    override fun onFirebaseNetworkErrorOccurred() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.showNetworkError()
        }
    }

    override fun onSignUpThrottlingError() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showAuthBlockedDialog(null)
        }
    }

    override fun onCannotInitializeClientSession() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showUnexpectedError()
        }
    }

    // Does nothing in this presenter, so no UI change follows that outcome.
    override fun onLoggedInToTeamWithPersonalData(authResponseModel: AuthResponseModel) = Unit

    // The launched coroutine calls applyLoginResponse on presenterScope.
    override fun onLoggedIn(authResponseModel: AuthResponseModel) {
        presenterScope.launch {
            applyLoginResponse(authResponseModel)
        }
    }

    override fun onLoginError(details: String) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showEmailFieldError(details)
        }
    }

    override fun onLoginFailed() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showUnexpectedError()
        }
    }

    override fun onLoginOTPError(error: AuthyTokenErrorModel) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showUnexpectedError()
        }
    }

    // The interactor asks for the older login path. The same credentials object is passed straight
    // back, with no UI change.
    override fun onLegacyLoginRequired(credentials: LoginInteractor.AuthenticationCredentials) {
        presenterScope.launch { loginInteractor.loginLegacy(credentials) }
    }

    override fun onLoginMinimalVersionError(error: MinimalVersionErrorModel) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showEmailFieldError(error.toString())
        }
    }

    override fun onLoginNetworkError() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.updateInputFieldsEnabling(true)
            viewState.showNetworkError()
        }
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

    // This single callback shows the breach-check error and hides both suggestions, the check's
    // progress and its button together.
    override fun onUnableToCheckPasswordBreaches() {
        presenterScope.launch {
            viewState.showHIBPCheckingError()
            viewState.updateFirstSuggestionVisibility(false)
            viewState.updateSecondSuggestionVisibility(false)
            viewState.updateHibpCheckingProgressVisibility(false)
            viewState.updateHibpButtonVisibility(false)
        }
    }

    // Strength scores from zxcvbn run from 0 to 4, so only 3 and 4 enable registering.
    companion object {
        private const val MINIMAL_PASSWORD_SCORE = 3
        private const val ANALYTICS_TRACKER_NO_SOURCE: Int = 0
    }
}
