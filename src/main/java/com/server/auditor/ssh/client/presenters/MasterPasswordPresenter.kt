/*
 * Runs the master-password sign-in as a Moxy presenter. The screen sets the password, unlock
 * starts the sign-in in presenterScope, and the sign-in engine answers through the LoginCallback
 * methods. A log-in with an API key passes that key, the e-mail and the password to the
 * ApiKeyInteractor, whose onKeysGenerated restarts the sync, resets sessions and ends the flow.
 * All failures go through showError, which hides the progress before its message. The password
 * array is zero-filled whenever it is replaced, and it is handed over once for key storage.
 */
package com.server.auditor.ssh.client.presenters

import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.auth.interactors.LoginInteractor
import com.server.auditor.ssh.client.auth.interactors.signInEngine
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.interactors.apikey.ApiKeyInteractor
import com.server.auditor.ssh.client.interactors.session.SessionManagerWrapper
import com.server.auditor.ssh.client.interactors.sync.SyncServiceWrapper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.AuthyTokenErrorModel
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.MinimalVersionErrorModel
import com.server.auditor.ssh.client.view.AuthView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.InjectViewState
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * The master password screens (the session expired, or the app is locked): signs the account in
 * again with the password (or a single sign-on account's passphrase), which brings a new API key
 * and restores the session's key, then resumes the sync and finishes with success; or logs out.
 * The screens call it under two vocabularies (onSetupPassword/onConfirmPressed and
 * setPassword/unlock, ...), the same steps.
 */
@InjectViewState
class MasterPasswordPresenter(private val email: String) : MvpPresenter<AuthView>(),
    LoginInteractor.LoginCallback, ApiKeyInteractor.Callback {

    // The password as the screen gives it: the hex of its UTF-8 bytes.
    private var password = ByteArray(0)
    /**
     * Read once when the presenter is built, so it picks the SSO wording for the presenter's whole
     * life.
     */
    private val isSso = AppSettings.getInstance().isSsoConnected
    private val loginInteractor = signInEngine(this)
    private val apiKeyInteractor = ApiKeyInteractor(AppSettings.getInstance().keyValueStorage, this)

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.initView()
        if (isSso) {
            viewState.prepareViewForSso()
        }
        viewState.updateEmailField(email)
    }

    fun onSetupPassword(password: ByteArray) = setPassword(password)

    fun setPassword(password: ByteArray) {
        // The previous array is zeroed before it is replaced, so the old password does not stay in
        // memory through it.
        this.password.fill(0)
        this.password = password
    }

    fun onConfirmPressed() = unlock()

    fun unlock() {
        viewState.showProgressDialog()
        val credentials = LoginInteractor.AuthenticationCredentials(email, password)
        presenterScope.launch { loginInteractor.startGrpcSignIn(credentials) }
    }

    fun onTwoFactorLoginAttempt(model: Login2faAuthResponseModel) = onTwoFactorResult(model)

    fun onTwoFactorResult(model: Login2faAuthResponseModel) {
        viewState.showProgressDialog()
        // A two-factor result goes straight to key storage with the password kept from the first
        // attempt.
        storeKeys(model.authResponseModel)
    }

    fun onLogoutPressed() = logout()

    fun logout() {
        viewState.makeLogout()
        viewState.finishFlow()
    }

    fun onBackPressed() {
        viewState.finishFlow()
    }

    /** How many vault items this device changed since the last sync: a logout loses them. */
    suspend fun getLostDataInfo(): CharSequence = withContext(Dispatchers.IO) {
        // Selects the rows whose status is anything other than synced.
        val unsynced = "${SyncableModel.COLUMN_STATUS} != ${SyncableModel.STATUS_SYNCED}"
        // Sums the unsynced rows across eleven vault tables on the IO dispatcher.
        val count = with(AppDependencies.getInstance()) {
            listOf(groupDbAdapter, hostsDbAdapter, knownHostsDbAdapter, pfRulesDbAdapter, sshConfigDbAdapter,
                identityDbAdapter, sshKeyDbAdapter, tagDbAdapter, tagHostDbAdapter, telnetConfigDbAdapter,
                snippetDbAdapter).sumOf { it.getItemList(unsynced).size }
        }
        val resources = TermiusApplication.getTermiusAppContext().resources
        // A count of zero gets its own string; any other count goes through the plural resource
        // with the count as its argument, so 3 takes the plural form that fits 3.
        if (count == 0) resources.getString(R.string.lost_data_nothing)
        else resources.getQuantityString(R.plurals.lost_data_items, count, count)
    }

    private fun storeKeys(model: AuthResponseModel) {
        // A response without an API key ends with the unexpected-error message.
        val apiKey = model.apiKey ?: return showError { showUnexpectedError() }
        // The field is swapped for an empty array before the launch, so a later setPassword zeroes
        // that empty array and not the one being stored. This local copy is zeroed once storing
        // has returned.
        val password = this.password
        this.password = ByteArray(0)
        presenterScope.launch {
            apiKeyInteractor.storeApiKey(apiKey, email, password)
            password.fill(0)
        }
    }

    /**
     * Hides the progress, then runs the lambda with viewState as its receiver, all inside
     * presenterScope.
     */
    private fun showError(show: AuthView.() -> Unit) {
        presenterScope.launch {
            viewState.hideProgressDialog()
            viewState.show()
        }
    }

    /**
     * Called once the API key is stored: hides the progress, restarts the sync, resets the
     * sessions, then ends the flow with success.
     */
    override fun onKeysGenerated() {
        presenterScope.launch {
            viewState.hideProgressDialog()
            SyncServiceWrapper(AppDependencies.getInstance().syncServiceHelper).startSync(false)
            SessionManagerWrapper(SessionManager.getInstance()).resetSessions()
            viewState.finishFlowWithSuccess()
        }
    }

    override fun onKeyGenerationFail(details: String) = showError { showPasswordFieldError(details) }

    override fun onLoggedIn(authResponse: AuthResponseModel) {
        // storeKeys launches its own coroutine, so this one only moves the call into
        // presenterScope.
        presenterScope.launch { storeKeys(authResponse) }
    }

    override fun onLoggedInToTeamWithPersonalData(authResponse: AuthResponseModel) = onLoggedIn(authResponse)

    override fun onLegacyLoginRequired(credentials: LoginInteractor.AuthenticationCredentials) {
        presenterScope.launch { loginInteractor.loginLegacy(credentials) }
    }

    /**
     * The password bytes are turned into text as US-ASCII for the two-factor screen.
     */
    override fun onLoginOTPError(authyErrorModel: AuthyTokenErrorModel) =
        showError { showRequireTwoFactorVerificationScreen(email, String(password, Charsets.US_ASCII)) }

    /**
     * SSO accounts are told that their passphrase is wrong, and other accounts that their password
     * is.
     */
    override fun onSignInInvalidCredentials() =
        showError { if (isSso) showInvalidPassphraseError() else showInvalidPasswordError() }

    override fun onAuthIsBlocked(code: Int?) = showError { showLoginIsBlocked(code) }

    override fun onUserScheduledToDelete(errorMessage: String) = showError { showUserScheduledToDeleteDialog(errorMessage) }

    override fun onLoginNetworkError() = showError { showNetworkError() }

    override fun onLoginError(error: String) = showError { showPasswordFieldError(error) }

    /**
     * A null message shows as an empty field error.
     */
    override fun appIsOutDated(errorMessage: String?) = showError { showPasswordFieldError(errorMessage.orEmpty()) }

    override fun onLoginMinimalVersionError(minVersionErrorModel: MinimalVersionErrorModel) =
        showError { showPasswordFieldError(minVersionErrorModel.toString()) }

    override fun onLoginFailed() = showError { showUnexpectedError() }

    override fun onSignInUnexpectedError() = showError { showUnexpectedError() }

    override fun onCannotInitializeClientSession() = showError { showUnexpectedError() }

    override fun onClientNotAgreeServerPublicData() = showError { showUnexpectedError() }
}
