/*
 * Declares what a presenter can ask of the team-trial account screen, and a view state that
 * forwards each call through single or once, keyed by the method's name. The e-mail, the continue
 * button, the strength bar and the warning and suggestion texts are AddToEndSingle and kept at
 * their latest value. Showing or hiding each hint, the breach check's progress and button,
 * reCAPTCHA, clearing the password and navigation are OneExecution. The move to the loading screen
 * carries everything the trial set-up collected, and the view state follows the annotations method
 * by method.
 */
package com.server.auditor.ssh.client.contracts.teamtrial

import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.contracts.auth.RecordedViewState
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

/**
 * The team-trial account screen: the new account's e-mail and password with the password's
 * strength and breach check, reCAPTCHA, and the way on to the loading screen.
 */
interface TeamTrialView : MvpView {
    @AddToEndSingle fun initView()
    @AddToEndSingle fun setEmail(email: String)
    @OneExecution fun navigateUp()
    @AddToEndSingle fun updateContinueButtonVisibility(enabled: Boolean)
    /**
     * The eight arguments are the fields of CreateTeamTrialSharingData in the same order, so a
     * change to one belongs in the other and in the view state's forwarding.
     */
    @OneExecution fun navigateToLoadingScreen(
        sharingType: String,
        sharingGroupId: Long,
        sharingGroupName: String,
        teamName: String,
        accountPass: String,
        accountEmail: String,
        trialFlag: Boolean,
        reCaptchaToken: String,
    )
    /**
     * showReCaptcha runs once and is not replayed, so a view that attaches again does not start
     * the challenge again.
     */
    @OneExecution fun showReCaptcha()
    @AddToEndSingle fun setStrengthForPasswordBar(score: Strength)
    @OneExecution fun clearPasswordField()
    /**
     * The warning and suggestion texts are kept at their latest value, while the show and hide
     * calls below are one-shot, so a view that attaches again receives the texts but not whether
     * they were showing.
     */
    @AddToEndSingle fun updatePasswordWarning(warning: String)
    @AddToEndSingle fun updatePasswordSuggestions(suggestions: MutableList<String>)
    @OneExecution fun showPasswordWarning(warning: String)
    @OneExecution fun hidePasswordWarning()
    @OneExecution fun showFirstSuggestion(suggestion: String)
    @OneExecution fun hideFirstSuggestion()
    @OneExecution fun showSecondSuggestion(suggestion: String)
    @OneExecution fun hideSecondSuggestion()
    @OneExecution fun showHowDoWeKnow()
    @OneExecution fun hideHowDoWeKnow()
    /**
     * Progress show and hide are separate one-shot calls, so each outcome of a check that shows
     * the progress needs a hide.
     */
    @OneExecution fun showHibpCheckingProgress()
    @OneExecution fun hideHibpCheckingProgress()
    @OneExecution fun openHibpInfoLink()
    @OneExecution fun showHibpCheckingSuggestion()
    @OneExecution fun hideHibpButton()
    @OneExecution fun showReCaptchaError()
}

/**
 * Adding a method to TeamTrialView needs a matching override here, with single for AddToEndSingle,
 * once for OneExecution, and the method's name as the key.
 */
class TeamTrialViewState : RecordedViewState<TeamTrialView>(), TeamTrialView {
    override fun initView() = single("initView") { it.initView() }
    override fun setEmail(email: String) = single("setEmail") { it.setEmail(email) }
    override fun navigateUp() = once("navigateUp") { it.navigateUp() }
    override fun updateContinueButtonVisibility(enabled: Boolean) =
        single("updateContinueButtonVisibility") { it.updateContinueButtonVisibility(enabled) }
    override fun navigateToLoadingScreen(
        sharingType: String,
        sharingGroupId: Long,
        sharingGroupName: String,
        teamName: String,
        accountPass: String,
        accountEmail: String,
        trialFlag: Boolean,
        reCaptchaToken: String,
    ) = once("navigateToLoadingScreen") {
        // All eight arguments are passed on unchanged and in declaration order.
        it.navigateToLoadingScreen(sharingType, sharingGroupId, sharingGroupName, teamName, accountPass,
            accountEmail, trialFlag, reCaptchaToken)
    }
    override fun showReCaptcha() = once("showReCaptcha") { it.showReCaptcha() }
    override fun setStrengthForPasswordBar(score: Strength) =
        single("setStrengthForPasswordBar") { it.setStrengthForPasswordBar(score) }
    override fun clearPasswordField() = once("clearPasswordField") { it.clearPasswordField() }
    override fun updatePasswordWarning(warning: String) = single("updatePasswordWarning") { it.updatePasswordWarning(warning) }
    override fun updatePasswordSuggestions(suggestions: MutableList<String>) =
        single("updatePasswordSuggestions") { it.updatePasswordSuggestions(suggestions) }
    override fun showPasswordWarning(warning: String) = once("showPasswordWarning") { it.showPasswordWarning(warning) }
    override fun hidePasswordWarning() = once("hidePasswordWarning") { it.hidePasswordWarning() }
    override fun showFirstSuggestion(suggestion: String) = once("showFirstSuggestion") { it.showFirstSuggestion(suggestion) }
    override fun hideFirstSuggestion() = once("hideFirstSuggestion") { it.hideFirstSuggestion() }
    override fun showSecondSuggestion(suggestion: String) = once("showSecondSuggestion") { it.showSecondSuggestion(suggestion) }
    override fun hideSecondSuggestion() = once("hideSecondSuggestion") { it.hideSecondSuggestion() }
    override fun showHowDoWeKnow() = once("showHowDoWeKnow") { it.showHowDoWeKnow() }
    override fun hideHowDoWeKnow() = once("hideHowDoWeKnow") { it.hideHowDoWeKnow() }
    override fun showHibpCheckingProgress() = once("showHibpCheckingProgress") { it.showHibpCheckingProgress() }
    override fun hideHibpCheckingProgress() = once("hideHibpCheckingProgress") { it.hideHibpCheckingProgress() }
    override fun openHibpInfoLink() = once("openHibpInfoLink") { it.openHibpInfoLink() }
    override fun showHibpCheckingSuggestion() = once("showHibpCheckingSuggestion") { it.showHibpCheckingSuggestion() }
    override fun hideHibpButton() = once("hideHibpButton") { it.hideHibpButton() }
    override fun showReCaptchaError() = once("showReCaptchaError") { it.showReCaptchaError() }
}
