package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import com.nulabinc.zxcvbn.Strength

/**
 * The new-encryption wizard's logic, shared by its screens: landing, checking the set-up, the
 * code the cloud service sends with the account's password, done, already migrated, and the
 * offline and failure screens.
 */
interface NewCryptoCheckingSetupPresenter {

    /** A screen of the wizard (a fragment). */
    interface ScreenView

    interface MainView {
        fun showScreen(screen: ScreenView)
        fun refresh()
        fun finish()
        fun openNewEncryptionLink()
    }

    interface LandingView : ScreenView {
        fun setupView()
    }

    interface CheckingSetupView : ScreenView {
        fun initViews()
        fun showSuccessCheckMark()
        fun animateFullProgress()
        fun hideDoItLaterButton()
    }

    interface CodeView : ScreenView {
        fun initViews()
        /** null hides the code's error. */
        fun showCodeError(message: String?)
        fun showCodeAccepted()
        fun showPasswordStrength(strength: Strength, strongEnough: Boolean)
        fun showPasswordError(message: String)
        fun setContinueEnabled(enabled: Boolean)
        /** 0 lets the code be sent again. */
        fun updateResendButton(secondsLeft: Int)
    }

    interface AlreadyMigratedView : ScreenView {
        fun setupView()
    }

    interface DoneView : ScreenView {
        fun setupView()
    }

    interface OfflineErrorView : ScreenView {
        fun bindButtons()
    }

    interface OopsErrorView : ScreenView {
        fun bindButtons()
    }

    fun onMainViewCreated(view: MainView)
    fun onBackPressed()
    fun onLandingViewCreated(view: LandingView)
    fun onLandingViewDestroyed()
    fun onCheckingSetupViewCreated(view: CheckingSetupView)
    fun onCodeViewCreated(view: CodeView)
    fun onAlreadyMigratedViewCreated(view: AlreadyMigratedView)
    fun onDoneViewCreated(view: DoneView)
    fun onOfflineErrorViewCreated(view: OfflineErrorView)
    fun onOopsErrorViewCreated(view: OopsErrorView)

    fun onEnableNewEncryptionClick()
    fun onDoItLaterClick()
    fun onNewEncryptionLinkClick()
    fun onDoneClick()
    fun onCloseErrorScreen()

    /** The code as typed so far; a whole code is checked with the cloud service. */
    fun onCodeCheck(code: String)
    fun onCodeEdit(code: String)
    /** The password's hex, as ASCII bytes. */
    fun onPasswordEdit(password: ByteArray)
    fun onResendCodeClick()
    fun onContinueClick()
}
