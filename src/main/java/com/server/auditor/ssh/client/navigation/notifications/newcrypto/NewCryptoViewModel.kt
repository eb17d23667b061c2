/*
 * The ViewModel is scoped to the hosting activity, so it keeps the wizard's state while screens
 * come and go; views register through their on…Created calls and are held until onCleared. Screens
 * change only through ScreenStackNavigator, which the main view renders. Each migration request
 * goes through call on the IO dispatcher with the stored API key, and each suspending step runs in
 * viewModelScope, so it stops when the ViewModel is cleared. The steps follow a fixed order: start
 * on the checking screen, then the code check, the password, and completion. Continue needs both
 * an accepted code and a strong enough password.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.crystalnix.termius.libtermius.crypto.Crypto
import com.crystalnix.termius.libtermius.crypto.KeyPair
import com.google.gson.annotations.SerializedName
import com.nulabinc.zxcvbn.Zxcvbn
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusKeyStorage
import com.server.auditor.ssh.client.app.interactor.CheckPasswordInteractor
import com.server.auditor.ssh.client.app.repository.AppApiKeyRepository
import com.server.auditor.ssh.client.auth.interactors.ObtainSecurityTokenInteractor
import com.server.auditor.ssh.client.crypto.CryptoParams
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.interactors.FullSyncWaiter
import com.server.auditor.ssh.client.keyverify.TermiusKeyVerifier
import com.server.auditor.ssh.client.repositories.security.SecurityTokenApiRepository
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import java.io.IOException
import java.security.SecureRandom

/**
 * Moves the account to the new encryption. Checking the set-up syncs everything first and asks
 * the cloud service to start: an account already moved shows so, else the service sends a code.
 * The code is checked as soon as it is whole; it can be sent again once its cool-down has passed.
 * The account's password, strong enough, buys a security token; with it and the code the account
 * moves, and the device keeps the account's new key pair and its secret (sealed for the pair).
 */
class NewCryptoViewModel : ViewModel(), NewCryptoCheckingSetupPresenter {

    /**
     * This is the body returned by start and resend. status is compared with ALREADY_MIGRATED, and
     * resendIn is the cool-down in seconds that startCoolDown takes.
     */
    class MigrationStatus(
        @SerializedName("status") val status: String?,
        @SerializedName("resend_in") val resendIn: Int
    )

    class CodeCheck(@SerializedName("code") val code: String)

    /**
     * The body of complete: the accepted code, the token bought with the password, and the new
     * public key encoded by CryptoParams.KeyEncoder.
     */
    class Completion(
        @SerializedName("code") val code: String,
        @SerializedName("security_token") val securityToken: String,
        @SerializedName("public_key") val publicKey: String
    )

    /**
     * These are Retrofit endpoints, built on the authenticated Retrofit for the stored API key;
     * each one is a POST.
     */
    interface Service {
        @POST("api/v1/crypto/migration/")
        fun start(): Call<MigrationStatus>

        @POST("api/v1/crypto/migration/resend/")
        fun resend(): Call<MigrationStatus>

        @POST("api/v1/crypto/migration/code/")
        fun checkCode(@Body code: CodeCheck): Call<Void>

        @POST("api/v1/crypto/migration/complete/")
        fun complete(@Body completion: Completion): Call<Void>
    }

    private val navigator = ScreenStackNavigator()
    /**
     * Holds the code as last typed and the password with its strength verdict.
     */
    private val state = StateData()
    private var mainView: NewCryptoCheckingSetupPresenter.MainView? = null
    private var codeView: NewCryptoCheckingSetupPresenter.CodeView? = null
    /**
     * Kept so back and finish can cancel the checking step, and so a recreated checking view does
     * not start it twice.
     */
    private var checkingJob: Job? = null
    private var resendTicker: Job? = null
    /**
     * This is true while an error screen has taken the top of the stack in place of the screen
     * that failed.
     */
    private var errorShown = false
    /**
     * The code the service accepted, or null; an edit to another code or a 400 on completion sets
     * it back to null.
     */
    private var acceptedCode: String? = null
    /**
     * A SystemClock.elapsedRealtime deadline in milliseconds; 0 gives no cool-down, because
     * secondsLeft clamps the negative remainder to 0.
     */
    private var resendCoolDownUntil = 0L

    /**
     * The ViewModel holds no Context, so strings come from the application context.
     */
    private fun text(id: Int): String = TermiusApplication.getTermiusAppContext().getString(id)

    /** The response, or null when the service cannot be reached. */
    private suspend fun <T> call(request: (Service) -> Call<T>): Response<T>? = withContext(Dispatchers.IO) {
        // With no API key the result is null, the same as an unreachable service, so callers show
        // the offline case. HTTP errors come back as a Response, and only an IOException becomes
        // null.
        val apiKey = AppSettings.getInstance().apiKey
        try {
            if (apiKey == null) null else request(RetrofitHelper.getAuthRetrofit(apiKey).create(Service::class.java)).execute()
        } catch (e: IOException) {
            null
        }
    }

    override fun onMainViewCreated(view: NewCryptoCheckingSetupPresenter.MainView) {
        mainView = view
        // When the navigator has nothing to show again (it returns false), the wizard starts from
        // its root screen.
        if (!navigator.showCurrentScreen(view)) {
            navigator.resetToRoot(view)
        }
    }

    override fun onBackPressed() {
        // Cancelling stops a running check from moving the screens after the user has left them,
        // and leaving also drops the error mark.
        checkingJob?.cancel()
        errorShown = false
        mainView?.let { navigator.goBack(it) }
    }

    override fun onLandingViewCreated(view: NewCryptoCheckingSetupPresenter.LandingView) = view.setupView()

    /** The landing keeps nothing here. */
    override fun onLandingViewDestroyed() = Unit

    override fun onEnableNewEncryptionClick() {
        val main = mainView ?: return
        // After an error screen has replaced the checking screen, trying again replaces the error
        // screen instead of pushing over it, so back does not return to the error.
        if (errorShown) {
            navigator.replaceTopWith(main, NewCryptoScreen.NewCryptoCheckingSetup.INSTANCE)
        } else {
            navigator.pushScreen(main, NewCryptoScreen.NewCryptoCheckingSetup.INSTANCE)
        }
        errorShown = false
    }

    override fun onCheckingSetupViewCreated(view: NewCryptoCheckingSetupPresenter.CheckingSetupView) {
        view.initViews()
        // A checking view created again while the job runs starts no second sync and start
        // request.
        if (checkingJob?.isActive == true) {
            return
        }
        checkingJob = viewModelScope.launch {
            // Everything is synced first; if that fails the offline screen is shown and the
            // service is not asked to start.
            val synced = FullSyncWaiter(AppDependencies.getInstance().syncServiceHelper).awaitFullSync()
            if (synced === FullSyncWaiter.SyncResult.Failure.instance) {
                showErrorScreen(NewCryptoScreen.OfflineErrorScreen.INSTANCE)
                return@launch
            }
            val response = call { it.start() }
            val status = response?.body()
            // An unreachable service gives the offline screen, and an error or empty body gives
            // the failure screen. An account already moved is marked done and the whole stack
            // becomes the success screen. Otherwise the cool-down starts and the code screen
            // replaces the checking screen, so back skips it.
            when {
                response == null -> showErrorScreen(NewCryptoScreen.OfflineErrorScreen.INSTANCE)
                !response.isSuccessful || status == null -> showErrorScreen(NewCryptoScreen.OopsErrorScreen.INSTANCE)
                status.status == ALREADY_MIGRATED -> {
                    AppSettings.getInstance().setNewCryptoMigrationCompleted(true)
                    mainView?.let { navigator.replaceAllWith(it, NewCryptoScreen.SuccessScreen.INSTANCE) }
                }
                else -> {
                    startCoolDown(status.resendIn)
                    view.showSuccessCheckMark()
                    view.animateFullProgress()
                    view.hideDoItLaterButton()
                    mainView?.let { navigator.replaceTopWith(it, NewCryptoScreen.EnterCodeScreen.INSTANCE) }
                }
            }
        }
    }

    private fun showErrorScreen(screen: NewCryptoScreen) {
        errorShown = true
        mainView?.let { navigator.replaceTopWith(it, screen) }
    }

    private fun startCoolDown(seconds: Int) {
        resendCoolDownUntil = SystemClock.elapsedRealtime() + seconds * 1000L
    }

    /**
     * Rounds up to whole seconds: 1500 ms left gives (1500+999)/1000 = 2, 1 ms gives 1, and a
     * passed deadline gives 0, so 0 means the cool-down is fully over.
     */
    private fun secondsLeft(): Int =
        ((resendCoolDownUntil - SystemClock.elapsedRealtime() + 999) / 1000).coerceAtLeast(0).toInt()

    override fun onCodeViewCreated(view: NewCryptoCheckingSetupPresenter.CodeView) {
        codeView = view
        // A new code view starts empty, so any earlier acceptance and typed code are dropped and
        // Continue starts disabled.
        acceptedCode = null
        state.code = ""
        view.initViews()
        view.setContinueEnabled(false)
        // The old ticker is cancelled so only one loop updates the button; the loop refreshes it
        // each second and stops after showing 0.
        resendTicker?.cancel()
        resendTicker = viewModelScope.launch {
            while (true) {
                val left = secondsLeft()
                codeView?.updateResendButton(left)
                if (left == 0) break
                delay(1000)
            }
        }
    }

    override fun onCodeEdit(code: String) {
        state.code = code
        // Changing the text away from the accepted code withdraws the acceptance and hides the
        // error. Typing the accepted code again changes nothing.
        if (code != acceptedCode) {
            acceptedCode = null
            codeView?.showCodeError(null)
            updateContinue()
        }
    }

    override fun onCodeCheck(code: String) {
        // Only whole 6-character codes are sent, and the code already accepted is not sent again.
        if (code.length != CODE_LENGTH || code == acceptedCode) {
            return
        }
        viewModelScope.launch {
            val response = call { it.checkCode(CodeCheck(code)) }
            // The answer is dropped if the text changed meanwhile. For example, if "123456" is
            // sent and the user deletes a digit, state.code is "12345" and the reply is ignored.
            if (code != state.code) {
                return@launch
            }
            when {
                response == null -> codeView?.showCodeError(text(R.string.toast_internet_available))
                response.isSuccessful -> {
                    acceptedCode = code
                    codeView?.showCodeAccepted()
                    updateContinue()
                }
                else -> codeView?.showCodeError(text(R.string.new_crypto_wrong_code))
            }
        }
    }

    override fun onPasswordEdit(password: ByteArray) {
        state.encodedPassword = password
        // The password arrives as hex in ASCII bytes. It is decoded back to bytes and read as
        // UTF-8 for zxcvbn, while state keeps the hex form that checkPassword is given.
        val strength = Zxcvbn().measure(String(HexCodec.hexStringToByteArray(String(password, Charsets.US_ASCII)), Charsets.UTF_8))
        state.passwordIsStrengthEnough = strength.score >= MINIMAL_PASSWORD_SCORE
        codeView?.showPasswordStrength(strength, state.passwordIsStrengthEnough)
        updateContinue()
    }

    private fun updateContinue() {
        codeView?.setContinueEnabled(acceptedCode != null && state.passwordIsStrengthEnough)
    }

    override fun onResendCodeClick() {
        // Clicks during the cool-down are ignored.
        if (secondsLeft() > 0) {
            return
        }
        viewModelScope.launch {
            val response = call { it.resend() }
            val status = response?.body()
            when {
                response == null -> codeView?.showCodeError(text(R.string.toast_internet_available))
                // A successful resend restarts the cool-down with the new value and replaces the
                // top screen with the resend screen. An unreachable service only shows a message
                // under the code.
                response.isSuccessful && status != null -> {
                    startCoolDown(status.resendIn)
                    mainView?.let { navigator.replaceTopWith(it, NewCryptoScreen.ResendScreen.INSTANCE) }
                }
                else -> showErrorScreen(NewCryptoScreen.OopsErrorScreen.INSTANCE)
            }
        }
    }

    override fun onContinueClick() {
        val code = acceptedCode ?: return
        if (!state.passwordIsStrengthEnough) {
            return
        }
        // Continue stays disabled while the password is checked, until a password error calls
        // updateContinue again or the screens change.
        codeView?.setContinueEnabled(false)
        val keys = AppApiKeyRepository(AppSettings.getInstance().keyValueStorage)
        val check = CheckPasswordInteractor(SecurityTokenApiRepository(keys), ObtainSecurityTokenInteractor(), { false }, keys,
            object : CheckPasswordInteractor.Callback {
                override fun onTokenReceived(token: String) = complete(code, token)
                override fun onAuthenticationRequired() = showErrorScreen(NewCryptoScreen.OopsErrorScreen.INSTANCE)
                override fun onDenied() = showPasswordError(text(R.string.incorrect_password))
                override fun onNetworkError() = showErrorScreen(NewCryptoScreen.OfflineErrorScreen.INSTANCE)
                override fun showError(message: String) = showPasswordError(message)
                override fun onUnknownError() = showErrorScreen(NewCryptoScreen.OopsErrorScreen.INSTANCE)
            })
        viewModelScope.launch { check.checkPassword(state.encodedPassword) }
    }

    private fun showPasswordError(message: String) {
        codeView?.showPasswordError(message)
        updateContinue()
    }

    private fun complete(code: String, token: String) {
        // A fresh key pair and a 32-byte random secret are made. ForOwner seals the secret for the
        // pair's own public key, and a nonzero last error or a null result stops here before
        // anything is sent.
        val keyPair = KeyPair.generate()
        val secret = ByteArray(SECRET_SIZE).also { SecureRandom().nextBytes(it) }
        val owner = Crypto.Systems.ForOwner(keyPair, secret)
        val sealed = owner.exchangeSecret(keyPair.publicKey)
        if (owner.lastErrorAndDispose != 0 || sealed == null) {
            showErrorScreen(NewCryptoScreen.OopsErrorScreen.INSTANCE)
            return
        }
        viewModelScope.launch {
            val response = call { it.complete(Completion(code, token, CryptoParams.KeyEncoder.encode(keyPair.publicKey))) }
            when {
                response == null -> showErrorScreen(NewCryptoScreen.OfflineErrorScreen.INSTANCE)
                response.isSuccessful -> {
                    // The key pair is saved only after the service accepted the completion.
                    val keys = TermiusKeyStorage(AppSettings.getInstance().keyValueStorage)
                    keys.saveKeyPair(keyPair.publicKey, keyPair.privateKey)
                    // the secret is kept only once the stored key pair opens it
                    if (!TermiusKeyVerifier(keys).verifyKeyPair(CryptoParams.KeyEncoder.encode(sealed))) {
                        return@launch showErrorScreen(NewCryptoScreen.OopsErrorScreen.INSTANCE)
                    }
                    // The migration is marked done only after the stored pair has passed the
                    // check, and the whole stack becomes the confirmation screen.
                    AppSettings.getInstance().setNewCryptoMigrationCompleted(true)
                    mainView?.let { navigator.replaceAllWith(it, NewCryptoScreen.ConfirmScreen.INSTANCE) }
                }
                // A 400 is read as a wrong code: the acceptance is dropped and Continue disabled,
                // so a new code must be accepted first. Any other failure shows the failure
                // screen.
                response.code() == 400 -> {
                    acceptedCode = null
                    codeView?.showCodeError(text(R.string.new_crypto_wrong_code))
                    updateContinue()
                }
                else -> showErrorScreen(NewCryptoScreen.OopsErrorScreen.INSTANCE)
            }
        }
    }

    override fun onAlreadyMigratedViewCreated(view: NewCryptoCheckingSetupPresenter.AlreadyMigratedView) = view.setupView()

    override fun onDoneViewCreated(view: NewCryptoCheckingSetupPresenter.DoneView) = view.setupView()

    override fun onOfflineErrorViewCreated(view: NewCryptoCheckingSetupPresenter.OfflineErrorView) = view.bindButtons()

    override fun onOopsErrorViewCreated(view: NewCryptoCheckingSetupPresenter.OopsErrorView) = view.bindButtons()

    /**
     * Do it later, done and closing an error screen all end the wizard the same way.
     */
    override fun onDoItLaterClick() = finish()

    override fun onDoneClick() = finish()

    override fun onCloseErrorScreen() = finish()

    private fun finish() {
        // Cancelling the check first keeps a late result from moving screens once the navigator
        // has ended the wizard through the main view.
        checkingJob?.cancel()
        mainView?.let { navigator.finishNavigation(it) }
    }

    override fun onNewEncryptionLinkClick() {
        mainView?.openNewEncryptionLink()
    }

    override fun onCleared() {
        // Jobs in viewModelScope are cancelled when the ViewModel is cleared, and dropping the
        // views keeps this object from holding the activity or a fragment.
        mainView = null
        codeView = null
    }

    private companion object {
        const val ALREADY_MIGRATED = "already_migrated"
        /**
         * onCodeCheck sends a code only at this length, and SECRET_SIZE is the secret's length in
         * bytes.
         */
        const val CODE_LENGTH = 6
        const val SECRET_SIZE = 32
        /** zxcvbn scores run from 0 to 4; the new encryption takes 3 and 4, as the sign-up does. */
        const val MINIMAL_PASSWORD_SCORE = 3
    }
}
