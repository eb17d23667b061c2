/*
 * Runs a team trial sign-up form: it keeps an email and a byte-array password, sends the password
 * to PasswordBreachChecker for strength scoring and an optional breach check, and turns the
 * checker's callbacks into view updates for warnings, suggestions, breach-check controls and the
 * continue button. Continue is shown only when the email is not blank, the password is not empty
 * and the score is at least 3. Submission goes through reCAPTCHA: onCreateAccountButtonClicked
 * asks the view to show it, then submitWithReCaptcha hands the token and form data to the loading
 * screen and zeroes the password bytes. Every checker callback posts its view work through
 * presenterScope.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.repositories.account.LocalAccountRepository
import com.server.auditor.ssh.client.app.AppComponents
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.interactor.PasswordBreachChecker
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialView
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialViaSharingFlags
import java.util.Locale
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class CreateTeamTrialAccountPresenter(
    private var sharingType: String,
    private var sharingGroupId: Long,
    private val sharingGroupName: String,
    private val teamName: String,
    private val trialFlag: Boolean,
) : MvpPresenter<TeamTrialView>(), PasswordBreachChecker.Callback {

    /**
     * Last zxcvbn score taken from onScoreUpdated; it starts at 0, so the form stays invalid until
     * a strength result arrives.
     */
    private var score = 0
    private var email = ""
    /**
     * Replaced in onAccountPasswordEntered and zeroed on submit or reset; the initial empty array
     * makes isPasswordEmpty true.
     */
    private var encodedPassword = ByteArray(0)
    private val settings = TeamTrialViaSharingFlags()

    /**
     * Overwrites the bytes in place rather than swapping in a new array, so the array keeps its
     * length.
     */
    private fun clearPassword() {
        encodedPassword.fill(0)
    }

    private fun isFormValid() =
        !isEmailEmpty() && !isPasswordEmpty() && isScoreSufficient()

    /**
     * A whitespace-only email such as "  " counts as empty.
     */
    private fun isEmailEmpty() = email.isEmpty() || email.isBlank()

    private fun isPasswordEmpty() = encodedPassword.isEmpty()

    // zxcvbn scores of 3 and above are accepted
    private fun isScoreSufficient() = score >= 3

    /**
     * The presenter passes itself as the callback, so every result of the checker comes back
     * through the overridden on* methods below.
     */
    private val passwordChecker = PasswordBreachChecker(
        this,
        AppComponents.ioDispatcher,
        LocalAccountRepository(AppSettings.getInstance())
    )

    /**
     * The button is hidden and progress shown before the check starts; the outcome later arrives
     * through onHibpCheckFinished, onUnableToCheckPasswordBreaches or the other callbacks.
     */
    fun onHibpCheckClick() {
        viewState.hideHibpButton()
        viewState.showHibpCheckingProgress()
        presenterScope.launch {
            passwordChecker.checkPasswordBreaches(encodedPassword)
        }
    }

    fun showReCaptcha() {
        viewState.openHibpInfoLink()
    }

    fun onReCaptchaFailure() {
        presenterScope.launch {
            viewState.showReCaptchaError()
        }
    }

    /**
     * The String is built before clearPassword runs, because zeroing first would send a password
     * of zero bytes.
     */
    fun submitWithReCaptcha(token: String) {
        val password = String(encodedPassword, Charsets.UTF_8)

        viewState.navigateToLoadingScreen(
            sharingType,
            sharingGroupId,
            sharingGroupName,
            teamName,
            password,
            email,
            trialFlag,
            token
        )
        viewState.clearPasswordField()
        clearPassword()
    }

    /**
     * settings.initialize runs before initView in the same coroutine, so the view is set up only
     * after the flags are ready.
     */
    override fun onFirstViewAttach() {
        presenterScope.launch {
            settings.initialize()
            viewState.initView()
        }
    }

    override fun onHibpCheckFinished() {
        presenterScope.launch {
            viewState.hideHibpCheckingProgress()
        }
    }

    override fun onHibpCheckInfoIsNotAvailable() {
        presenterScope.launch {
            viewState.hideHowDoWeKnow()
        }
    }

    override fun onHibpCheckInfoReady() {
        presenterScope.launch {
            viewState.showHowDoWeKnow()
        }
    }

    override fun onHibpCheckProcessing() {
        presenterScope.launch {
            viewState.showHibpCheckingProgress()
        }
    }

    override fun onHibpCheckingIsAvailable() {
        presenterScope.launch {
            viewState.showHibpCheckingSuggestion()
        }
    }

    override fun onHibpCheckingIsNotAvailable() {
        presenterScope.launch {
            viewState.hideHibpButton()
        }
    }

    override fun onMatchRequiredScore() {
        presenterScope.launch {
            viewState.updateContinueButtonVisibility(isFormValid())
        }
    }

    /**
     * Example: a score of 2 with a typed password hides the breach-check controls and shows the
     * English warning and suggestions. A score of 3 hides the warnings and offers the breach
     * check. An empty password hides all of these. In every case the continue button is then
     * recomputed.
     */
    override fun onScoreUpdated(strength: Strength) {
        presenterScope.launch {
            score = strength.score
            viewState.setStrengthForPasswordBar(strength)
            viewState.hideHibpCheckingProgress()
            viewState.showHibpCheckingSuggestion()
            // Uses the same threshold as isScoreSufficient, so the hints shown match whether
            // continue is enabled.
            if (score >= 3) {
                viewState.hidePasswordWarning()
                viewState.hideFirstSuggestion()
                viewState.hideSecondSuggestion()
                viewState.showHibpCheckingSuggestion()
                viewState.hideHowDoWeKnow()
            } else {
                if (strength.password.isNotEmpty()) {
                    viewState.hideHibpButton()
                    viewState.hideHibpCheckingProgress()
                    viewState.hideHowDoWeKnow()
                    // Feedback text is always requested in English, whatever the device locale.
                    val warning = strength.feedback.getWarning(Locale.ENGLISH)
                    viewState.updatePasswordWarning(warning)
                    val suggestions = strength.feedback.getSuggestions(
                        Locale.ENGLISH
                    )
                    viewState.updatePasswordSuggestions(suggestions)
                } else {
                    viewState.hidePasswordWarning()
                    viewState.hideFirstSuggestion()
                    viewState.hideSecondSuggestion()
                    viewState.hideHibpButton()
                    viewState.hideHibpCheckingProgress()
                    viewState.hideHowDoWeKnow()
                }
            }
            viewState.updateContinueButtonVisibility(isFormValid())
        }
    }

    /**
     * Only two suggestion slots exist. A list of three shows items 0 and 1, and a list of one
     * hides the second slot.
     */
    override fun onSuggestionsUpdated(suggestion: List<String>) {
        presenterScope.launch {
            if (suggestion.isEmpty()) {
                viewState.hideFirstSuggestion()
                viewState.hideSecondSuggestion()
            } else {
                viewState.showFirstSuggestion(suggestion[0])
                if (suggestion.size > 1) {
                    viewState.showSecondSuggestion(suggestion[1])
                } else {
                    viewState.hideSecondSuggestion()
                }
            }
        }
    }

    override fun onUnableToCheckPasswordBreaches() {
        presenterScope.launch {
            val hibpCheckingProblem = TermiusApplication.getAppResources().getString(
                R.string.hibp_checking_something_went_wrong
            )
            viewState.showPasswordWarning(hibpCheckingProblem)
            viewState.hideFirstSuggestion()
            viewState.hideSecondSuggestion()
            viewState.hideHibpCheckingProgress()
            viewState.hideHibpButton()
        }
    }

    override fun onWarningUpdated(warning: String) {
        presenterScope.launch {
            if (warning.isNotEmpty()) {
                viewState.showPasswordWarning(warning)
            } else {
                viewState.hidePasswordWarning()
            }
        }
    }

    override fun onWeakScore() {
        presenterScope.launch {
            viewState.updateContinueButtonVisibility(isFormValid())
        }
    }

    /**
     * Pushes the stored email again on every attach, so a recreated view gets back what was typed.
     */
    override fun attachView(view: TeamTrialView?) {
        super.attachView(view)
        presenterScope.launch {
            viewState.setEmail(email)
        }
    }

    /**
     * Unlike the callbacks, this updates the view directly on the calling thread, without
     * launching a coroutine.
     */
    fun setEmail(email: String) {
        this.email = email
        viewState.updateContinueButtonVisibility(isFormValid())
    }

    /**
     * The previous array is zeroed before the presenter takes ownership of the new one. The email
     * is passed to zxcvbn as a user input, so a password built from it scores lower.
     */
    fun onAccountPasswordEntered(encodedPassword: ByteArray) {
        this.encodedPassword.fill(0)
        this.encodedPassword = encodedPassword
        presenterScope.launch {
            passwordChecker.measurePasswordStrength(encodedPassword, listOf(email))
        }
    }

    /**
     * The password bytes are wiped before leaving the screen.
     */
    fun resetPassword() {
        clearPassword()
        viewState.navigateUp()
    }

    /**
     * The flow continues in submitWithReCaptcha once a token is obtained, or in onReCaptchaFailure
     * if reCAPTCHA fails.
     */
    fun onCreateAccountButtonClicked() {
        presenterScope.launch {
            viewState.showReCaptcha()
        }
    }
}
