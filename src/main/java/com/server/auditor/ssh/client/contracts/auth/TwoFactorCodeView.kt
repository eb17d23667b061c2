/*
 * Declares what a presenter can ask of the two-factor code screen, and a view state that forwards
 * each call through once, or through single for initView, keyed by the method's name. Every method
 * declared here is OneExecution. Errors, dialogs, progress, the button's enabling and the finished
 * sign-in therefore run once and are not replayed to a view that attaches again.
 */
package com.server.auditor.ssh.client.contracts.auth

import moxy.viewstate.strategy.alias.OneExecution

/**
 * The two-factor code screen of a sign-in: the code's errors, the progress, and the sign-in the
 * code completed, handed back to the screen that asked for it.
 */
interface TwoFactorCodeView : AuthBaseView {
    @OneExecution fun showEmptyTwoFactorCodeError()
    @OneExecution fun showOTPTokenError()
    @OneExecution fun showInvalidPassphraseError()
    @OneExecution fun showNetworkError()
    @OneExecution fun showUnexpectedError()
    /**
     * messageId is nullable, so the dialog must handle a blocked sign-in that comes with no
     * message id.
     */
    @OneExecution fun showSignInIsBlockedDialog(messageId: Int?)
    @OneExecution fun showInvalidCredentialsError()
    /**
     * Hands the completed sign-in's response back to the screen that asked for the code; as a
     * one-shot call it is delivered a single time.
     */
    @OneExecution fun finishLoginRequireTwoFactorCodeFlow(login2faAuthResponseModel: Login2faAuthResponseModel)
    @OneExecution fun showProgressDialog()
    @OneExecution fun hideProgressDialog()
    /**
     * Unlike on the sign-on screens, enabling the confirm button is OneExecution here, so a view
     * that attaches again does not get the last enabling until the presenter sends it again.
     */
    @OneExecution fun updateConfirmButtonEnabling(enabled: Boolean)
    @OneExecution fun showErrorMessage(errorMessage: String)
}

class TwoFactorCodeViewState : RecordedViewState<TwoFactorCodeView>(), TwoFactorCodeView {
    override fun initView() = single("initView") { it.initView() }
    override fun navigateUp() = once("navigateUp") { it.navigateUp() }
    override fun showEmptyTwoFactorCodeError() = once("showEmptyTwoFactorCodeError") { it.showEmptyTwoFactorCodeError() }
    override fun showOTPTokenError() = once("showOTPTokenError") { it.showOTPTokenError() }
    override fun showInvalidPassphraseError() = once("showInvalidPassphraseError") { it.showInvalidPassphraseError() }
    override fun showNetworkError() = once("showNetworkError") { it.showNetworkError() }
    override fun showUnexpectedError() = once("showUnexpectedError") { it.showUnexpectedError() }
    override fun showSignInIsBlockedDialog(messageId: Int?) =
        once("showSignInIsBlockedDialog") { it.showSignInIsBlockedDialog(messageId) }
    override fun showInvalidCredentialsError() = once("showInvalidCredentialsError") { it.showInvalidCredentialsError() }
    override fun finishLoginRequireTwoFactorCodeFlow(login2faAuthResponseModel: Login2faAuthResponseModel) =
        once("finishLoginRequireTwoFactorCodeFlow") { it.finishLoginRequireTwoFactorCodeFlow(login2faAuthResponseModel) }
    override fun showProgressDialog() = once("showProgressDialog") { it.showProgressDialog() }
    override fun hideProgressDialog() = once("hideProgressDialog") { it.hideProgressDialog() }
    override fun updateConfirmButtonEnabling(enabled: Boolean) =
        once("updateConfirmButtonEnabling") { it.updateConfirmButtonEnabling(enabled) }
    override fun showErrorMessage(errorMessage: String) = once("showErrorMessage") { it.showErrorMessage(errorMessage) }
}
