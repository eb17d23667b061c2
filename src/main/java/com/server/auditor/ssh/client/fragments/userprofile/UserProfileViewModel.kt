/*
 * Backs a user profile screen that handles account, sync, two-factor, theme and subscription
 * actions. Button presses and status callbacks arrive here and are forwarded either to the screen,
 * through a SubscriptionScreenCallbacks reference, or to three helpers built in init. Those
 * helpers report back through the callback interfaces this class implements, and those callbacks
 * then update the view. create must run before any method that touches view. Purchase handling
 * reads the billing helper from billingHelperMutableLiveData, which is filled from outside;
 * purchase actions do nothing, or hide the buy layout, while it holds no value.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractor
import com.server.auditor.ssh.client.app.interactor.UserAccountInteractorImpl
import com.server.auditor.ssh.client.billing.BillingHelper
import com.server.auditor.ssh.client.models.UserAccount
import com.server.auditor.ssh.client.subscription.SubscriptionPeriodResolver
import com.server.auditor.ssh.client.subscription.SyncStatusPresenter
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import com.server.auditor.ssh.client.utils.DateTimeUtils
import com.server.auditor.ssh.client.utils.ThreadUtils
import com.server.auditor.ssh.client.view.AccountPresenter
import com.server.auditor.ssh.client.view.SubscriptionScreenCallbacks
import kotlinx.coroutines.launch

/**
 * The class implements several callback interfaces so that it can pass itself as the listener to
 * each helper and to the sync service.
 */
class UserProfileViewModel : ViewModel(), SyncCallbackResultReceiver, AccountPresenter,
    UserAccountInteractor.Callback, SyncStatusPresenter.SyncStatusCallback,
    SubscriptionPeriodResolver.SubscriptionPeriodCallback {

    /**
     * This is set only by create, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var view: SubscriptionScreenCallbacks
    private val userAccountInteractor: UserAccountInteractor
    private val userProfileInteractor: SyncStatusPresenter
    private val billingInteractor: SubscriptionPeriodResolver
    /**
     * A null value means no billing helper is available yet, and every purchase method checks for
     * that case.
     */
    val billingHelperMutableLiveData = MutableLiveData<BillingHelper>()
    /**
     * The interactor's LiveData is returned directly, so observers see updates that follow
     * refreshUserAccountData.
     */
    override fun getUserAccountData(): LiveData<UserAccount> =
        userAccountInteractor.getUserAccountLiveData()

    /**
     * Each helper is given this object as its callback, so its results come back to the on...
     * methods below.
     */
    init {
        userAccountInteractor = UserAccountInteractorImpl(AppSettings.getInstance()
            .insensitiveKeyValueRepository, AppSettings.getInstance()
            .keyValueStorage, AppSettings.getInstance(), this)
        userProfileInteractor = SyncStatusPresenter(AppSettings.getInstance(),
            AppSettings.getInstance().insensitiveKeyValueRepository, this)
        billingInteractor = SubscriptionPeriodResolver(this)
    }

    /**
     * When SSO is connected the button reads as a passphrase change, and otherwise as a password
     * change.
     */
    private fun updateViewsForSSO() {
        val changePass = TermiusApplication.getTermiusAppContext().getString(R.string.change_passphrase_btn)
        view.updateChangePasswordButtonTitle(changePass)
    }

    private fun updateViewsWithoutSSO() {
        val changePass = TermiusApplication.getTermiusAppContext().getString(R.string.change_password_btn)
        view.updateChangePasswordButtonTitle(changePass)
    }

    override fun accountLinkTitlePressed() {
        view.showAccountManagementPage()
    }

    override fun create(userProfileScreenView: SubscriptionScreenCallbacks) {
        view = userProfileScreenView
    }

    /**
     * This registers the object with the sync service so that onServiceCallback receives its
     * results, and then asks the presenter whether a sync is running.
     */
    override fun initSyncServiceHelper() {
        AppDependencies.getInstance().syncServiceHelper.addListener(this)
        userProfileInteractor.checkSyncInProgress()
    }

    override fun manageLinkTitlePressed() {
        view.showAccountManagementPage()
    }

    override fun managePlanButtonPressed() {
        view.showAccountManagementPage()
    }

    override fun on2faStatusDisabled() {
        view.mark2faAsDisabled()
    }

    override fun on2faStatusEnabled() {
        view.mark2faAsEnabled()
    }

    fun onBillingHelperReady() {
        refreshUserAccountData()
    }

    /**
     * With a helper present, the layout is shown even when the yearly price is empty; only the
     * price labels are skipped. With no helper, the layout is hidden.
     */
    override fun onBuyButtonVisibilityRequest() {
        val billingHelper = billingHelperMutableLiveData.value
        if (billingHelper != null) {
            if (!TextUtils.isEmpty(billingHelper.getPrice("yearly"))) {
                val monthlyPrice = billingHelper.getFormattedPrice("monthly")
                val yearlyPrice = billingHelper.getFormattedPrice("yearly")
                // The savings title is built from the two formatted prices that were just read.
                val saveAmount = billingHelper.getSaveTitle(monthlyPrice, yearlyPrice)
                view.showPrices(monthlyPrice, yearlyPrice, saveAmount)
            }
            view.showBuySubscriptionLayout()
        } else {
            view.hideBuySubscriptionLayout()
        }
    }

    /**
     * The stored flag defaults to false when it is absent. If two-factor is on, the user is
     * offered the disabling screen; if it is off, the enabling screen.
     */
    override fun onChange2faState() {
        if(AppSettings.getInstance().insensitiveKeyValueRepository.getBoolean("settingsTwoFactorEnabled", false)) {
            view.showTwoFactorDisablingScreen()
        } else {
            view.showTwoFactorEnablingScreen()
        }
    }

    /**
     * The view call runs in viewModelScope, so it is cancelled if the ViewModel is cleared before
     * it runs.
     */
    override fun onChangePasswordButtonClicked() {
        viewModelScope.launch{
            view.showChangePasswordScreen()
        }
    }

    override fun onChangePasswordButtonLocked() {
        view.hideChangePasswordButton()
    }

    override fun onChangePasswordButtonUnlocked() {
        view.showChangePasswordButton()
    }

    override fun onChangeUserButtonClicked() {
        view.showChangeEmailScreen()
    }

    /**
     * A theme id of 0 or 1 picks its own colour pair, and any other id, for example 2, falls back
     * to the white palette.
     */
    override fun onCurrentThemeIdReceived(themeId: Int) {
        when (themeId) {
            whiteThemeId -> view.applyThemeColors(R.color.palette_dark_grey_1, R.color.palette_light_grey_2)
            blackThemeId -> view.applyThemeColors(R.color.palette_white, R.color.palette_light_grey_2)
            else -> view.applyThemeColors(R.color.palette_white, R.color.palette_white_4)
        }
    }

    override fun onEmailUnverified() {
        view.markEmailAsNotVerified()
    }

    override fun onEmailVerified() {
        view.markEmailAsVerified()
    }

    /**
     * Logged-out users see the promo screen instead of the import flow.
     */
    override fun onImportAWSButtonClicked() {
        if(AppSettings.getInstance().isUserLoggedIn) {
            view.showAWS()
        } else {
            view.showFeaturePromoScreen(108)
        }
    }

    override fun onImportDigitalOceanButtonClicked() {
        if(AppSettings.getInstance().isUserLoggedIn) {
            view.showDigitalOcean()
        } else {
            view.showFeaturePromoScreen(114)
        }
    }

    override fun onIsSyncInProgressStatusReceived(isSyncInProgress: Boolean) {
        // Request the user profile when the callback reports true and no sync was in progress.
        ThreadUtils.runWithCallback {
            if (it && !isSyncInProgress) {
                AppDependencies.getInstance().syncServiceHelper.getUserProfile()
            }
        }
    }

    /**
     * Sync state is published on init, so the screen can get its first sync status.
     */
    override fun onIsSyncStateInit() {
        userProfileInteractor.publishSyncInProgress()
    }

    override fun onKeysAndPasswordsSyncDisabled() {
        view.showReloadDialog()
    }

    /**
     * When key and password sync is enabled the reload starts at once with force false; when it is
     * disabled a dialog is shown first.
     */
    override fun onKeysAndPasswordsSyncEnabled() {
        onReloadProcessRun(false)
    }

    /**
     * There are three cases. If a sync is in progress, only the label changes and the buttons stay
     * disabled. If lastTime is empty, the label reads "no sync" and only logout is re-enabled.
     * Otherwise the formatted date is put into the last_sync string and all three buttons are
     * re-enabled.
     */
    override fun onLastSyncDateTimeReceived(isSyncInProgress: Boolean, lastTime: String) {
        val appContext = TermiusApplication.getTermiusAppContext()
        if (isSyncInProgress) {
            val syncInProgress = appContext.getString(R.string.sync_in_prog)
            view.showSyncDate(syncInProgress)
        } else if (TextUtils.isEmpty(lastTime)) {
            val noSync = appContext.getString(R.string.no_sync)
            view.showSyncDate(noSync)
            view.updateLogoutButtonState(true)
        } else {
            val lastSync = appContext.getString(R.string.last_sync)

            view.showSyncDate(String.format(lastSync, DateTimeUtils.formatDateTime(lastTime)))
            view.updateReloadAllButtonState(true)
            view.updateSyncButtonState(true)
            view.updateLogoutButtonState(true)
        }
    }

    /**
     * Logging out first checks whether the subscription has expired. An expired subscription leads
     * to the unsynced-logout screen, and otherwise the logout dialog is shown.
     */
    override fun onLogoutButtonClicked() {
        userProfileInteractor.checkSubscriptionExpired()
    }

    /**
     * A purchase starts only if nothing is purchased yet and a monthly price exists. If
     * purchaseSku is already set, a snackbar is shown. If the helper is missing or not ready,
     * nothing happens.
     */
    override fun onMonthlyBuyButtonClicked() {
        val billingHelper = billingHelperMutableLiveData.value
        if (billingHelper != null && billingHelper.isReady) {
            if (TextUtils.isEmpty(billingHelper.purchaseSku) && !TextUtils.isEmpty(billingHelper.getPrice("monthly"))) {
                billingHelper.startPurchase("monthly")
            } else if (!TextUtils.isEmpty(billingHelper.purchaseSku)) {
                view.showSubscriptionAlreadyPurchasedSnackBar()
            }
        }
    }

    /**
     * If either SKU is empty, an error is shown and purchasing is re-enabled, undoing the
     * setPurchaseEnabled(false) in onRestoreSubscriptionsButtonClicked. The period "old" resets
     * the purchase, and any other period string is passed to startPurchase.
     */
    override fun onPeriodOfSubscriptionReceived(subscriptionPeriod: String) {
        val billingHelper = billingHelperMutableLiveData.value
        if (billingHelper != null) {

            val purchaseSku = billingHelper.purchaseSku
            val oldSku = billingHelper.getSubscriptionSku()
            if (TextUtils.isEmpty(purchaseSku) || TextUtils.isEmpty(oldSku)) {
                view.showError()
                view.setPurchaseEnabled(true)
            } else if (subscriptionPeriod == "old") {
                billingHelper.resetPurchase()
            } else {
                billingHelper.startPurchase(subscriptionPeriod)
            }
        }
    }

    /**
     * All three buttons are disabled before the presenter checks that no sync is running, so the
     * user cannot start overlapping actions.
     */
    override fun onReloadDataButtonClicked() {
        view.updateReloadAllButtonState(false)
        view.updateSyncButtonState(false)
        view.updateLogoutButtonState(false)
        userProfileInteractor.checkSyncNotRunning()
    }

    /**
     * The keys-and-passwords check reports through onKeysAndPasswordsSyncEnabled or
     * onKeysAndPasswordsSyncDisabled.
     */
    override fun onReloadDataFeatureIsAvailable() {
        viewModelScope.launch{
            userProfileInteractor.checkKeysAndPasswordsSync()
        }
    }

    override fun onReloadDataFeatureIsUnavailable() {
        view.showFeaturePromoScreen(105)
    }

    /**
     * force is false when sync is already enabled; whatever a caller of this method passes is
     * handed on unchanged.
     */
    override fun onReloadProcessRun(force: Boolean) {
        AppDependencies.getInstance().syncServiceHelper.reloadAllData(force)
    }

    /**
     * Purchasing is disabled before the period is resolved, and the result arrives in
     * onPeriodOfSubscriptionReceived.
     */
    override fun onRestoreSubscriptionsButtonClicked() {
        view.setPurchaseEnabled(false)

        val billingHelper = billingHelperMutableLiveData.value
        if (billingHelper != null) {
            val sku = billingHelper.getSubscriptionSku()

            viewModelScope.launch{
                billingInteractor.resolveSubscriptionPeriod(sku)
            }
        }
    }

    override fun onSSOConnected() {
        updateViewsForSSO()
    }

    override fun onSSONotConnected() {
        updateViewsWithoutSSO()
    }

    /**
     * resultCode is not used. A bundle without the bundle_action key yields an empty string, which
     * does not match the logout action.
     */
    override fun onServiceCallback(resultCode: Int, data: Bundle) {
        if (data.getString("bundle_action", "") == "action_logout") {
            view.logout()
        }
    }

    override fun onSubscriptionIsExpired() {
        view.showUnsyncedLogoutScreen()
    }

    override fun onSubscriptionIsNotExpired() {
        view.showLogoutDialog()
    }

    /**
     * A full sync starts only when isSyncingLiveData holds exactly false. If it holds null (no
     * value yet) or true, no sync starts after the buttons are disabled.
     */
    override fun onSyncButtonClicked() {
        view.updateSyncButtonState(false)
        view.updateReloadAllButtonState(false)
        view.updateLogoutButtonState(false)
        val value = AppSettings.getInstance().isSyncingLiveData.value
        if (value != null && value == false) {
            if (AppSettings.getInstance().isUserLoggedIn) {
                AppDependencies.getInstance().syncServiceHelper.startFullSync()
            } else {
                view.showFeaturePromoScreen(105)
            }
        }
    }

    override fun onSyncKeysAndIdentitiesEnabled() {
        userProfileInteractor.enableKeysAndPasswordsSync()
    }

    override fun onSyncingIsNotRunningNow() {
        viewModelScope.launch{
            userProfileInteractor.checkReloadDataAvailable()
        }
    }

    override fun onThemeColorsRequested() {
        userProfileInteractor.loadCurrentThemeId()
    }

    override fun onTrialExpired() {
        view.openTrialExpiredScreen()
    }

    /**
     * Four checks are issued in order, and each reports through its own callback pair, for example
     * onEmailVerified or onEmailUnverified.
     */
    override fun onUpdateViews() {
        userProfileInteractor.checkEmailVerified()
        userProfileInteractor.checkPasswordChangeAvailable()
        userProfileInteractor.refresh2faStatus()
        userProfileInteractor.checkSsoConnected()
    }

    /**
     * Showing the dialog and disabling verification together prevents repeated requests while the
     * dialog is open.
     */
    override fun onVerifyEmailButtonClicked() {
        view.showVerifyEmailDialog()
        view.disableEmailVerificationTemporarily()
    }

    /**
     * This is the inverse of the monthly check. Example: a ready helper with an empty purchaseSku
     * and a non-empty yearly price reaches startPurchase("yearly"). A null helper makes
     * billingHelper?.purchaseSku null, which TextUtils.isEmpty treats as empty, so nothing is
     * shown.
     */
    override fun onYearlyBuyButtonClicked() {
        val billingHelper = billingHelperMutableLiveData.value
        if (billingHelper == null || !billingHelper.isReady || !TextUtils.isEmpty(billingHelper.purchaseSku) || TextUtils.isEmpty(billingHelper.getPrice("yearly"))) {
            if (!TextUtils.isEmpty(billingHelper?.purchaseSku)) {
                view.showSubscriptionAlreadyPurchasedSnackBar()
            }
        } else {
            // The else branch runs only when billingHelper is non-null, so the compiler
            // smart-casts it here.
            billingHelper.startPurchase("yearly")
        }
    }

    override fun refreshUserAccountData() {
        userAccountInteractor.refreshUserAccount()
    }

    override fun regainAccessButtonPressed() {
        view.showTeamTrialExpiredScreen()
    }

    /**
     * The buttons are disabled until onLastSyncDateTimeReceived re-enables the ones that fit the
     * sync state it receives.
     */
    override fun updateSyncStatusForTitle(isSyncInProgress: Boolean) {
        view.updateReloadAllButtonState(false)
        view.updateSyncButtonState(false)
        view.updateLogoutButtonState(false)
        userProfileInteractor.loadLastSyncDateTime(isSyncInProgress)
    }

    /**
     * The two theme ids are the values compared in onCurrentThemeIdReceived.
     */
    companion object {
        private const val whiteThemeId = 0
        private const val blackThemeId = 1
        private const val emptyValue = ""
    }

}
