/*
 * Presenter for a three-slide welcome screen and its Google and Apple sign-in. It keeps the
 * current slide and moves the view back and forward; after the last slide has been seen, the
 * neutral button finishes with a free account. For social sign-in, the view gets a token and hands
 * it back here. The presenter signs out the platform client and Firebase, then gives the token to
 * SocialLoginInteractor. The interactor reports through this class's callback overrides, which
 * hide the progress dialog and either show an error or open the SSO sign-up or sign-in screen.
 */
package com.server.auditor.ssh.client.presenters.welcome

import android.content.Intent
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppComponents
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.analytics.auth.AuthRepository
import com.server.auditor.ssh.client.auth.interactors.SocialLoginInteractor
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.signin.view.SignInView
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import moxy.InjectViewState
import moxy.MvpPresenter
import moxy.presenterScope

@InjectViewState
class WelcomeScreenPresenter : MvpPresenter<SignInView>(), SocialLoginInteractor.AuthCallbacks {

    /**
     * Becomes true once slide 2 is selected and is never reset, so the neutral button keeps
     * finishing with a free account even after the user goes back to an earlier slide.
     */
    private var lastSlideReached: Boolean = false
    /**
     * Only onSlideSelected writes this, so the back and neutral handlers act on the slide the view
     * last reported, not on the slide they asked it to select.
     */
    private var currentSlide: Int = 0

    /**
     * The interactor sends its results to this presenter's AuthCallbacks overrides, which is why
     * callbacks is this.
     */
    private val interactor: SocialLoginInteractor =
        SocialLoginInteractor(
            with(AppComponents.instance) {
                AuthRepository(getApiClient(), getTokenStorage(), getDeviceStorage())
            },
            callbacks = this
        )

    private val settingsHelper: AnalyticsTracker =
        AnalyticsTracker.getInstance()

    companion object {
        // Preference key that markOnboardingShown sets to true; @JvmField exposes it to Java as a
        // static field.
        @JvmField
        var onboardingKey = "onboarding"
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        AnalyticsTracker.getInstance().onOnboardingStarted()
        viewState.initViews()
    }

    private fun showFirstPage() {
        viewState.selectSlide(0)
    }

    private fun showSecondPage() {
        viewState.selectSlide(1)
    }

    /**
     * The flag is stored and the account type is set before the view closes. The slide reported to
     * analytics is the one now shown, which can be earlier than 2 if the user went back after
     * reaching the last slide.
     */
    private fun finishWithFreeAccount() {
        markOnboardingShown()
        AppSettings.getInstance().accountType = "Free"
        AnalyticsTracker.getInstance().onFreeAccountSelected(currentSlide)
        viewState.finishWithCancel()
    }

    private fun markOnboardingShown() {
        // apply() writes the preference asynchronously, so the view may finish before the value
        // reaches disk.
        AppSettings
            .getInstance()
            .getSharedPreferences()
            .edit()
            .putBoolean(WelcomeScreenPresenter.onboardingKey, true)
            .apply()
    }

    private fun showProfileSetup() {
        viewState.finishNotInitiated()
    }

    fun finishByRequest(data: Intent?) {
        presenterScope.launch {
            markOnboardingShown()
            viewState.finishByRequest(data)
        }
    }

    private fun showError(message: String) {
        viewState.updateProgressDialogVisibility(false)
        viewState.showInfoSnackBar(message)
    }

    /**
     * Moves back one slide, for example from 2 to 1. On slide 0 the screen is left through
     * finishNotInitiated, and onboarding is not marked as shown. Any other slide value does
     * nothing.
     */
    fun onBackPressed() {
        presenterScope.launch {
            when (currentSlide) {
                0 -> showProfileSetup()
                1 -> showFirstPage()
                2 -> showSecondPage()
            }
        }
    }

    fun onCreateAccountPressed() {
        presenterScope.launch {
            viewState.showSignUpScreen()
        }
    }

    fun onLoginPressed() {
        presenterScope.launch {
            viewState.showLoginScreen()
        }
    }

    /**
     * Before the last slide has been reached, this moves forward one slide: 0 goes to 1 and 1 goes
     * to 2. Slide 2 is not handled in that branch because selecting it already sets
     * lastSlideReached.
     */
    fun onNeutralButtonPressed() {
        presenterScope.launch {
            if (lastSlideReached) {
                finishWithFreeAccount()
            } else if (currentSlide == 0) {
                viewState.selectSlide(1)
            } else if (currentSlide == 1) {
                viewState.selectSlide(2)
            }
        }
    }

    fun onSignInWithApplePressed() {
        presenterScope.launch {
            viewState.authenticateWithApple()
        }
    }

    fun onSignInWithGooglePressed() {
        presenterScope.launch {
            viewState.authenticateWithGoogle()
        }
    }

    fun onSignOnWithGoogleDataReceived(data: Intent?) {
        presenterScope.launch {
            // The dialog shown here stays up until showError, onFirebaseAuthCanceled or one of the
            // interactor's sign-up or sign-in callbacks hides it.
            viewState.updateProgressDialogVisibility(true)
            viewState.startGoogleSignOnProcess(data)
        }
    }

    fun onSlideSelected(slideId: Int) {
        presenterScope.launch {
            currentSlide = slideId

            when (slideId) {
                // the third slide is the last one
                2 -> {
                    lastSlideReached = true
                    viewState.changeLearnMoreToContinue()
                }
            }
            settingsHelper.onSlideSelected(slideId)
        }
    }

    /**
     * Callers pass type 1 for Google and type 2 for Apple. The Firebase session is signed out
     * before the token goes to the interactor, whose outcome returns through the callback
     * overrides below.
     */
    private suspend fun authenticate(
        firebaseToken: String,
        email: String,
        type: Int
    ) {
        viewState.updateProgressDialogVisibility(true)
        viewState.performFirebaseAuthManagerSignOut()
        interactor.authenticate(firebaseToken, email, type)
    }

    override fun onFirebaseNetworkErrorOccurred() {
        presenterScope.launch {
            showError(TermiusApplication.getTermiusAppContext().getString(R.string.toast_internet_available))
        }
    }

    override fun onFirebaseDetectActionFailed(error: String) {
        presenterScope.launch {
            showError(error)
        }
    }

    /**
     * secondsRemaining is passed as the format argument of the throttling message.
     */
    override fun onFirebaseDetectActionThrottled(secondsRemaining: Int) {
        presenterScope.launch {
            showError(
                TermiusApplication.getTermiusAppContext().getString(
                    R.string.two_factor_security_token_throttled_mm_ss,
                    secondsRemaining
                )
            )
        }
    }

    fun onFirebaseAuthCanceled() {
        presenterScope.launch {
            viewState.updateProgressDialogVisibility(false)
        }
    }

    fun onFirebaseAuthWarning(message: String) {
        presenterScope.launch {
            viewState.showInfoSnackBar(message)
        }
    }

    fun onGoogleAuthSuccess(token: String, email: String) {
        presenterScope.launch {
            // The Google client is signed out before authentication starts, so the next Google
            // attempt begins from a fresh sign-in.
            viewState.performGoogleClientSignOut()
            // 1: Google sign-in
            authenticate(token, email, 1)
        }
    }

    fun onGoogleAuthFailed(error: String) {
        presenterScope.launch {
            showError(error)
        }
    }

    /**
     * The token, email and type are passed unchanged to the SSO sign-up screen so that it can
     * finish the registration.
     */
    override fun onFirebaseSignUpRequire(firebaseToken: String, email: String, type: Int) {
        presenterScope.launch {
            viewState.updateProgressDialogVisibility(false)
            viewState.showSsoSignUpScreen(firebaseToken, email, type)
        }
    }

    /**
     * firebaseRegistered is passed on to the sign-in screen, along with the token, email and type.
     */
    override fun onFirebaseSignInRequire(
        firebaseToken: String,
        email: String,
        type: Int,
        firebaseRegistered: Boolean
    ) {
        presenterScope.launch {
            viewState.updateProgressDialogVisibility(false)
            viewState.showSsoSignInScreen(firebaseToken, email, type, firebaseRegistered)
        }
    }

    fun onAppleAuthSuccess(token: String, email: String) {
        presenterScope.launch {
            // 2: Apple sign-in
            authenticate(token, email, 2)
        }
    }

    fun onAppleAuthFailed(error: String) {
        presenterScope.launch {
            showError(error)
        }
    }
}
