/*
 * Declares what a presenter can ask of the single sign-on screen where a new account sets its
 * passphrase, and a view state that forwards each call through single or once, keyed by the
 * method's name. The screen's standing state is AddToEndSingle, so a view that attaches again gets
 * the latest of each. That state covers the zxcvbn strength, the suggestion and warning texts with
 * their visibilities, the breach check's progress and button, and the enabling of fields and
 * button. Links, errors, progress dialogs, the result and the move on to the keys and identities
 * screen are OneExecution. The view state follows those annotations method by method.
 */
package com.server.auditor.ssh.client.contracts.auth

import com.nulabinc.zxcvbn.Strength
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

/**
 * The single sign-on screen where a new account sets its encryption passphrase: its strength,
 * the breach check, and the way on to the trial set-up.
 */
interface SingleSignOnSignUpView : AuthBaseView {
    @AddToEndSingle fun initActionBar()
    /**
     * Strength is the zxcvbn estimate of the typed passphrase; only the latest estimate is kept
     * for a view that attaches again.
     */
    @AddToEndSingle fun showPasswordStrength(strength: Strength)
    /**
     * Texts and their visibility travel in separate calls, so showing a suggestion takes both a
     * set call and a visibility call; each is kept as its own latest value.
     */
    @AddToEndSingle fun setFirstSuggestion(suggestion: String)
    @AddToEndSingle fun setSecondSuggestion(suggestion: String)
    @AddToEndSingle fun setPasswordWarning(warning: String)
    @AddToEndSingle fun updateFirstSuggestionVisibility(visible: Boolean)
    @AddToEndSingle fun updateSecondSuggestionVisibility(visible: Boolean)
    @AddToEndSingle fun updatePasswordWarningVisibility(visible: Boolean)
    @AddToEndSingle fun updateContinueButtonEnabling(enable: Boolean)
    /**
     * The breach check's progress, its button and the how-do-we-know link are toggled by separate
     * calls, each kept at its latest value.
     */
    @AddToEndSingle fun updateHibpCheckingProgressVisibility(visible: Boolean)
    @AddToEndSingle fun updateHibpButtonVisibility(visible: Boolean)
    @AddToEndSingle fun updateHowDoWeKnowVisibility(visible: Boolean)
    @AddToEndSingle fun updateInputFieldsEnabling(enable: Boolean)
    @OneExecution fun showHibpCheckingSuggestion()
    @OneExecution fun finishFlowWithResult(resultCode: Int)
    @OneExecution fun showPassphraseError(error: String)
    /**
     * Opens the explanation once; as a one-shot call it is not replayed, so a view that attaches
     * again does not open it again.
     */
    @OneExecution fun openHowDoWeKnowLink()
    @OneExecution fun showNetworkError()
    @OneExecution fun showUnexpectedError()
    @OneExecution fun showProgressDialog()
    @OneExecution fun hideProgressDialog()
    @OneExecution fun showErrorSnackBar(text: String)
    @OneExecution fun navigateToSyncKeysAndIdentitiesScreen()
    @OneExecution fun showInvalidPassphraseError()
    /**
     * errCode is nullable, so the dialog must cope with a blocked sign-in that carries no code.
     */
    @OneExecution fun showAuthBlockedDialog(errCode: Int?)
}

/**
 * Adding a method to SingleSignOnSignUpView needs a matching override here, with single for
 * AddToEndSingle, once for OneExecution, and the method's name as the key.
 */
class SingleSignOnSignUpViewState : RecordedViewState<SingleSignOnSignUpView>(), SingleSignOnSignUpView {
    override fun initView() = single("initView") { it.initView() }
    override fun navigateUp() = once("navigateUp") { it.navigateUp() }
    override fun initActionBar() = single("initActionBar") { it.initActionBar() }
    override fun showPasswordStrength(strength: Strength) = single("showPasswordStrength") { it.showPasswordStrength(strength) }
    override fun setFirstSuggestion(suggestion: String) = single("setFirstSuggestion") { it.setFirstSuggestion(suggestion) }
    override fun setSecondSuggestion(suggestion: String) = single("setSecondSuggestion") { it.setSecondSuggestion(suggestion) }
    override fun setPasswordWarning(warning: String) = single("setPasswordWarning") { it.setPasswordWarning(warning) }
    override fun updateFirstSuggestionVisibility(visible: Boolean) =
        single("updateFirstSuggestionVisibility") { it.updateFirstSuggestionVisibility(visible) }
    override fun updateSecondSuggestionVisibility(visible: Boolean) =
        single("updateSecondSuggestionVisibility") { it.updateSecondSuggestionVisibility(visible) }
    override fun updatePasswordWarningVisibility(visible: Boolean) =
        single("updatePasswordWarningVisibility") { it.updatePasswordWarningVisibility(visible) }
    override fun updateContinueButtonEnabling(enable: Boolean) =
        single("updateContinueButtonEnabling") { it.updateContinueButtonEnabling(enable) }
    override fun updateHibpCheckingProgressVisibility(visible: Boolean) =
        single("updateHibpCheckingProgressVisibility") { it.updateHibpCheckingProgressVisibility(visible) }
    override fun updateHibpButtonVisibility(visible: Boolean) =
        single("updateHibpButtonVisibility") { it.updateHibpButtonVisibility(visible) }
    override fun updateHowDoWeKnowVisibility(visible: Boolean) =
        single("updateHowDoWeKnowVisibility") { it.updateHowDoWeKnowVisibility(visible) }
    override fun updateInputFieldsEnabling(enable: Boolean) =
        single("updateInputFieldsEnabling") { it.updateInputFieldsEnabling(enable) }
    override fun showHibpCheckingSuggestion() = once("showHibpCheckingSuggestion") { it.showHibpCheckingSuggestion() }
    /**
     * finishFlowWithResult runs once, so the flow's result is delivered a single time.
     */
    override fun finishFlowWithResult(resultCode: Int) = once("finishFlowWithResult") { it.finishFlowWithResult(resultCode) }
    override fun showPassphraseError(error: String) = once("showPassphraseError") { it.showPassphraseError(error) }
    override fun openHowDoWeKnowLink() = once("openHowDoWeKnowLink") { it.openHowDoWeKnowLink() }
    override fun showNetworkError() = once("showNetworkError") { it.showNetworkError() }
    override fun showUnexpectedError() = once("showUnexpectedError") { it.showUnexpectedError() }
    override fun showProgressDialog() = once("showProgressDialog") { it.showProgressDialog() }
    override fun hideProgressDialog() = once("hideProgressDialog") { it.hideProgressDialog() }
    override fun showErrorSnackBar(text: String) = once("showErrorSnackBar") { it.showErrorSnackBar(text) }
    override fun navigateToSyncKeysAndIdentitiesScreen() =
        once("navigateToSyncKeysAndIdentitiesScreen") { it.navigateToSyncKeysAndIdentitiesScreen() }
    override fun showInvalidPassphraseError() = once("showInvalidPassphraseError") { it.showInvalidPassphraseError() }
    override fun showAuthBlockedDialog(errCode: Int?) = once("showAuthBlockedDialog") { it.showAuthBlockedDialog(errCode) }
}
