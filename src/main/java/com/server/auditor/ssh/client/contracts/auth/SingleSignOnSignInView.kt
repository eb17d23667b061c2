/*
 * Declares what a presenter can ask of the single sign-on passphrase screen, and a view state that
 * forwards each call to the attached view through single or once, keyed by the method's own name.
 * Calls that set what the screen shows, such as the action bar, the hint and the enabling of the
 * button and fields, carry Moxy's AddToEndSingle. Only the latest call of each kind is then
 * replayed to a view that attaches again. Navigation, dialogs, errors and progress carry
 * OneExecution and run once. The view state uses single where the interface says AddToEndSingle
 * and once where it says OneExecution.
 */
package com.server.auditor.ssh.client.contracts.auth

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

/**
 * The single sign-on screen that asks a known account for its encryption passphrase.
 */
interface SingleSignOnSignInView : AuthBaseView {
    @AddToEndSingle fun initActionBar()
    /**
     * Ends the sign-on flow with the given request code; as a one-shot call it is not repeated for
     * a view that attaches again.
     */
    @OneExecution fun finishFlowWithResult(requestCodeApprove: Int)
    @AddToEndSingle fun updateHintVisibility(show: Boolean)
    @AddToEndSingle fun updateContinueButtonEnabling(isEnabled: Boolean)
    @OneExecution fun showKeyGenerationError(message: String)
    @OneExecution fun navigateToTeamSetupRequestScreen(authResponseModel: AuthResponseModel)
    /**
     * Opens the two-factor step with what this screen already holds: the e-mail, the password as
     * hex and the Firebase token.
     */
    @OneExecution fun showTwoFactorVerifyCodeScreen(email: String, encodedPasswordHex: String, firebaseToken: String)
    @OneExecution fun showNetworkError()
    @OneExecution fun showInvalidPassphraseError()
    @OneExecution fun showPassphraseError(message: String)
    @OneExecution fun showErrorSnackBar(message: String)
    @OneExecution fun showUnexpectedError()
    @AddToEndSingle fun updateInputFieldsEnabling(isEnable: Boolean)
    /**
     * messageId is nullable, so the view must show a blocked sign-in even when no message id comes
     * with it.
     */
    @OneExecution fun showSignInIsBlockedDialog(messageId: Int?)
    @OneExecution fun showResetPasswordDialog(email: String)
    @OneExecution fun showPasswordResetInstructionMessage()
    /**
     * Show and hide are separate one-shot calls, so every path that shows the progress dialog
     * needs a hide, errors included, or the dialog stays up.
     */
    @OneExecution fun showProgressDialog()
    @OneExecution fun hideProgressDialog()
}

/**
 * Adding a method to SingleSignOnSignInView needs an override here too, with single for
 * AddToEndSingle, once for OneExecution, and the method's name as the key.
 */
class SingleSignOnSignInViewState : RecordedViewState<SingleSignOnSignInView>(), SingleSignOnSignInView {
    override fun initView() = single("initView") { it.initView() }
    override fun navigateUp() = once("navigateUp") { it.navigateUp() }
    override fun initActionBar() = single("initActionBar") { it.initActionBar() }
    override fun finishFlowWithResult(requestCodeApprove: Int) =
        once("finishFlowWithResult") { it.finishFlowWithResult(requestCodeApprove) }
    override fun updateHintVisibility(show: Boolean) = single("updateHintVisibility") { it.updateHintVisibility(show) }
    override fun updateContinueButtonEnabling(isEnabled: Boolean) =
        single("updateContinueButtonEnabling") { it.updateContinueButtonEnabling(isEnabled) }
    override fun showKeyGenerationError(message: String) = once("showKeyGenerationError") { it.showKeyGenerationError(message) }
    override fun navigateToTeamSetupRequestScreen(authResponseModel: AuthResponseModel) =
        once("navigateToTeamSetupRequestScreen") { it.navigateToTeamSetupRequestScreen(authResponseModel) }
    override fun showTwoFactorVerifyCodeScreen(email: String, encodedPasswordHex: String, firebaseToken: String) =
        once("showTwoFactorVerifyCodeScreen") { it.showTwoFactorVerifyCodeScreen(email, encodedPasswordHex, firebaseToken) }
    override fun showNetworkError() = once("showNetworkError") { it.showNetworkError() }
    override fun showInvalidPassphraseError() = once("showInvalidPassphraseError") { it.showInvalidPassphraseError() }
    override fun showPassphraseError(message: String) = once("showPassphraseError") { it.showPassphraseError(message) }
    override fun showErrorSnackBar(message: String) = once("showErrorSnackBar") { it.showErrorSnackBar(message) }
    override fun showUnexpectedError() = once("showUnexpectedError") { it.showUnexpectedError() }
    override fun updateInputFieldsEnabling(isEnable: Boolean) =
        single("updateInputFieldsEnabling") { it.updateInputFieldsEnabling(isEnable) }
    override fun showSignInIsBlockedDialog(messageId: Int?) =
        once("showSignInIsBlockedDialog") { it.showSignInIsBlockedDialog(messageId) }
    override fun showResetPasswordDialog(email: String) = once("showResetPasswordDialog") { it.showResetPasswordDialog(email) }
    override fun showPasswordResetInstructionMessage() =
        once("showPasswordResetInstructionMessage") { it.showPasswordResetInstructionMessage() }
    override fun showProgressDialog() = once("showProgressDialog") { it.showProgressDialog() }
    override fun hideProgressDialog() = once("hideProgressDialog") { it.hideProgressDialog() }
}
