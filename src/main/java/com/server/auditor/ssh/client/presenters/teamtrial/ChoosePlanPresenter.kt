/*
 * Drives the plan-choice screen shown when a trial or subscription has expired. It reads the
 * stored expired screen type, then picks the plan slides and header title to show. Plan buttons
 * lead either straight to a subscription or first through a confirmation dialog and a
 * downgrade-to-free step. Helpers built in init read a shared key-value repository and report back
 * through the callback interfaces this class implements, setting the expiredType that most
 * branches test. Each downgrade starts with a request code, and onActivityResult uses that code to
 * pick the follow-up: finish, subscribe monthly or yearly, or recheck the expired type.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppComponents
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.crypto.CipherWrapper
import com.server.auditor.ssh.client.crypto.CryptoParams
import com.server.auditor.ssh.client.crypto.RsaCipher
import com.server.auditor.ssh.client.expiry.screens.AccountUserTypePresenter
import com.server.auditor.ssh.client.expiry.screens.ExpiredScreenReader
import com.server.auditor.ssh.client.expiry.screens.ExpiredScreenTypeNotifier
import com.server.auditor.ssh.client.expiry.screens.TrialPromoMarker
import com.server.auditor.ssh.client.expiry.sharedgroups.SharedGroupsLoader
import com.server.auditor.ssh.client.expiry.teammembers.TeamMembersLoader
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.repositories.team.FetchTeamMembersApiRepository
import com.server.auditor.ssh.client.repositories.teamsync.TeamSyncRepository
import com.server.auditor.ssh.client.repositories.teamsync.TeamSyncRequest
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.view.SubscriptionView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class ChoosePlanPresenter(private val isFreePlanAllowed: Boolean) :
    MvpPresenter<SubscriptionView>(),
    ExpiredScreenReader.ExpiredScreenReaderCallback,
    TeamMembersLoader.Callback,
    SharedGroupsLoader.Callback,
    AccountUserTypePresenter.AccountUserTypeCallback, ExpiredScreenTypeNotifier.ExpiredScreenTypeCallback {
    private val trialStateLoader: ExpiredScreenReader
    private val subscriptionUpdater: TrialPromoMarker
    private val headerTitleUpdater: AccountUserTypePresenter
    private val expiredScreenChecker: ExpiredScreenTypeNotifier
    private val teamMembersLoader: TeamMembersLoader
    private val sharedGroupsLoader: SharedGroupsLoader
    /**
     * Set by the first trackPurchaseOnce call and never cleared, so a purchase is reported to
     * analytics at most once per presenter instance.
     */
    private var productPurchaseTracked = false
    /**
     * Null until onExpiredScreenTypeRead stores the type. Null matches none of the compared
     * strings, so until then every type check takes its default branch.
     */
    private var expiredType: String? = null
    /**
     * Kept in a field so the lambda handed to registerPreferenceListener stays referenced by the
     * presenter after startExpiredScreenChecker returns.
     */
    private var preferenceListener: ((SharedPreferences, String) -> Unit)? = null
    /**
     * Fixed default price texts; nothing in this class changes them before onFirstViewAttach
     * passes them to updatePriceTexts.
     */
    private var currencySymbol = "$"
    private var monthlyPrice = "9.99"
    private var annualPrice = "59.88"
    private var teamPrice = "83.88"
    private var basicPrice = "4.99"
    /**
     * Index of the plan page the view reports as current, with -1 meaning none yet; onBackClicked
     * steps back from it, so 2 goes to page 1.
     */
    var selectedPlan = -1
    private var viewReady = true
    private var isInitialState = true

    // Builds the list of plan slides shown for the current expired screen type
    private fun showPlanList() {
        if (viewState == null) {
            return
        }
        // Slide numbers are added in display order. For an ordinary expired type the list is [0,
        // 1, 2] with the free plan allowed and [1, 2] without it. The team owner type without
        // members or shared groups reuses 2 as its third slide.
        val expiredScreens = ArrayList<Int>()
        if (expiredType == "TRIAL_TEAM_OWNER") {
            expiredScreens.add(3)
            expiredScreens.add(4)
            expiredScreens.add(5)
        } else if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            expiredScreens.add(3)
            expiredScreens.add(4)
            expiredScreens.add(2)
        } else {
            if (isFreePlanAllowed) {
                expiredScreens.add(0)
            }
            expiredScreens.add(1)
            expiredScreens.add(2)
        }
        viewState.initSlides(expiredScreens)
    }

    /**
     * Runs when the user confirms the basic dialog. A team owner goes to startDowngradeToFree with
     * 5381, and its OK result finishes with success in onActivityResult; any other type marks the
     * promo shown and closes with a fail result at once.
     */
    private fun onConfirmSwitchToBasic() {
        if (expiredType == "TRIAL_TEAM_OWNER") {
            viewState.startDowngradeToFree(5381)
        } else {
            presenterScope.launch { subscriptionUpdater.markTrialPromoShown() }
            viewState.finishWithFail()
        }
    }

    private fun onBasicSwitchCancelled() {}
    private fun onSwitchCancelled() {}
    /**
     * Confirm handler of the monthly dialog. Request code 5382 makes a later OK result call
     * subscribeMonthly; for other types the confirm does nothing.
     */
    private fun onConfirmSwitchToPremium() {
        if (expiredType == "TRIAL_TEAM_OWNER") {
            viewState.startDowngradeToFree(5382)
        }
    }

    /**
     * Yearly counterpart of onConfirmSwitchToPremium, using 5383 so that the OK result leads to
     * subscribeYearly.
     */
    private fun onConfirmTeamPremium() {
        if (expiredType == "TRIAL_TEAM_OWNER") {
            viewState.startDowngradeToFree(5383)
        }
    }

    /**
     * The two lambdas become the dialog's confirm and cancel listeners; the DialogInterface and
     * button index they receive are not used.
     */
    private fun showSwitchToBasicDialog() {
        val texTitle =
            TermiusApplication.getTermiusAppContext().getString(R.string.trial_expired_are_you_sure_dialog_title)
        val textMessage =
            TermiusApplication.getTermiusAppContext().getString(R.string.trial_expired_switch_to_basic_confirm)
        viewState.showSwitchToBasicConfirmation(texTitle, textMessage,
            { dialog: DialogInterface?, which: Int -> onConfirmSwitchToBasic() },
            { dialog: DialogInterface?, which: Int -> onBasicSwitchCancelled() })
    }

    private fun showSwitchToPremiumDialog() {
        val texTitle =
            TermiusApplication.getTermiusAppContext().getString(R.string.trial_expired_are_you_sure_dialog_title)
        val textMessage = TermiusApplication.getTermiusAppContext()
            .getString(R.string.trial_expired_switch_to_premium_confirm)
        viewState.showSwitchToPremiumMonthlyConfirmation(texTitle, textMessage,
            { dialog: DialogInterface?, which: Int -> onConfirmSwitchToPremium() },
            { dialog: DialogInterface?, which: Int -> onSwitchCancelled() })
    }

    /**
     * Uses the same title and message strings as the monthly dialog; only the view method and the
     * confirm handler differ.
     */
    private fun showTeamPremiumDialog() {
        val texTitle =
            TermiusApplication.getTermiusAppContext().getString(R.string.trial_expired_are_you_sure_dialog_title)
        val textMessage = TermiusApplication.getTermiusAppContext()
            .getString(R.string.trial_expired_switch_to_premium_confirm)
        viewState.showSwitchToPremiumYearlyConfirmation(texTitle, textMessage,
            { dialog: DialogInterface?, which: Int -> onConfirmTeamPremium() },
            { dialog: DialogInterface?, which: Int -> onSwitchCancelled() })
    }

    // Closes the screen once the stored expired screen type has been cleared
    private fun startExpiredScreenChecker() {
        // Only the expired_screen_type key is handled. getString defaults to an empty string, so a
        // removed key and an empty value both count as cleared. The promo marking is launched and
        // is not awaited before finishWithSuccess.
        preferenceListener = { pref: SharedPreferences, key: String ->
            if (key == "expired_screen_type") {
                val expiredScreenType = pref.getString("expired_screen_type", "")
                if (expiredScreenType.isNullOrEmpty()) {
                    presenterScope.launch { subscriptionUpdater.markTrialPromoShown() }
                    viewState.finishWithSuccess()
                }
            }
        }
        // Registration runs inside presenterScope, so the listener is live only once that
        // coroutine has run.
        presenterScope.launch {
            expiredScreenChecker.registerPreferenceListener(preferenceListener)
        }
    }

    /**
     * Branch order matters: a disallowed free plan wins over any expired type, so a team owner
     * without the free plan gets choose_plans_alt_title. Only the final branch loads the account
     * user type, whose answer arrives later in onAccountUserTypeReceived.
     */
    private fun updateHeaderTitle(subscriptionView: SubscriptionView) {
        when {
            !isFreePlanAllowed -> {
                val alternativeTitle = TermiusApplication.getTermiusAppContext().getString(R.string.choose_plans_alt_title)
                viewState.updateHeaderTitleText(alternativeTitle)
            }
            expiredType == "TRIAL_TEAM_OWNER" -> {
                val alternativeTitle = TermiusApplication.getTermiusAppContext().getString(R.string.free_trial_expired_choose_plan_title)
                viewState.updateHeaderTitleText(alternativeTitle)
            }
            expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS" -> {
                val alternativeTitle = TermiusApplication.getTermiusAppContext().getString(R.string.free_trial_expired_choose_plan_title)
                viewState.updateHeaderTitleText(alternativeTitle)
            }
            else -> {
                presenterScope.launch {
                    headerTitleUpdater.loadAccountUserType()
                }
            }
        }
    }

    private fun loadTrialState() {
        trialStateLoader.readExpiredScreenType()
    }

    /**
     * Results come back through onTeamMembersLoaded, which pushes the list to the view;
     * loadSharedGroups works the same way through onSharedGroupsLoaded.
     */
    fun loadTeamMembers() {
        presenterScope.launch { teamMembersLoader.load() }
    }

    fun loadSharedGroups() {
        presenterScope.launch { sharedGroupsLoader.load() }
    }

    override fun onTeamMembersLoaded(teamMembers: List<TeamMember>) {
        viewState.updateTeamMembersList(teamMembers)
    }

    override fun onSharedGroupsLoaded(sharedGroups: List<GroupItem>) {
        viewState.updateSharedGroupsList(sharedGroups)
    }

    /**
     * Only the two expired account types compared here change the title; any other value leaves
     * the title the view already has.
     */
    override fun onAccountUserTypeReceived(accountUserType: String) {
        if (accountUserType == "GitHub student expired") {
            val alternativeTitle = TermiusApplication.getTermiusAppContext().getString(R.string.github_student_expired_choose_plan_to_continue_title)
            viewState.updateHeaderTitleText(alternativeTitle)
        }
        if (accountUserType == "GitHub teacher expired") {
            val alternativeTitle = TermiusApplication.getTermiusAppContext().getString(R.string.github_teacher_expired_choose_plan_to_continue_title)
            viewState.updateHeaderTitleText(alternativeTitle)
        }
    }

    /**
     * Checks run first-match in order. Code 6273 counts only with RESULT_OK, so 6273 with
     * RESULT_CANCELED matches nothing and falls to the final branch, finishing with fail. Code
     * 32459 goes to the billing helper whatever the result, and codes 5381 to 5384 with a non-OK
     * result do nothing.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        isInitialState = false
        if (requestCode == 6273 && resultCode == Activity.RESULT_OK) {
            viewState.finishWithSuccess()
        } else if (requestCode == 32459) {
            viewState.billingHandleActivityResult(requestCode, resultCode, data)
        } else if (requestCode == 5381) {
            if (resultCode == Activity.RESULT_OK) {
                presenterScope.launch { subscriptionUpdater.markTrialPromoShown() }
                viewState.finishWithSuccess()
            }
        } else if (requestCode == 5382) {
            if (resultCode == Activity.RESULT_OK) {
                presenterScope.launch { subscriptionUpdater.markTrialPromoShown() }
                viewState.subscribeMonthly()
            }
        } else if (requestCode == 5383) {
            if (resultCode == Activity.RESULT_OK) {
                presenterScope.launch { subscriptionUpdater.markTrialPromoShown() }
                viewState.subscribeYearly()
            }
        } else if (requestCode == 5384) {
            if (resultCode == Activity.RESULT_OK) {
                // Re-reads the expired type. onExpiredScreenTypeReceived then closes with fail if
                // the type comes back empty and otherwise leaves the screen open.
                presenterScope.launch { expiredScreenChecker.loadExpiredScreenType() }
            }
        } else {
            viewState.finishWithFail()
        }
    }

    override fun onCloseClicked() {
        viewState.showTeamMembersFetchingError()
    }

    /**
     * With no earlier page to step back to (selectedPlan 0 or the initial -1), page 0 is shown
     * when the free plan is allowed; otherwise the screen closes with fail.
     */
    fun onBackClicked() {
        if (selectedPlan > 0) {
            viewState.switchCurrentPage(selectedPlan - 1, true)
        } else {
            if (isFreePlanAllowed) {
                viewState.switchCurrentPage(0, true)
            } else {
                viewState.finishWithFail()
            }
        }
    }

    /**
     * Team owners confirm in a dialog first. Owners without members or shared groups skip the
     * dialog and downgrade directly. Everyone else subscribes monthly with no downgrade. Both
     * downgrade paths use 5382, so subscribeMonthly follows their OK result.
     */
    fun onPremiumClicked() {
        if (expiredType == "TRIAL_TEAM_OWNER") {
            showSwitchToPremiumDialog()
        } else if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            viewState.startDowngradeToFree(5382)
        } else {
            viewState.subscribeMonthly()
        }
    }

    /**
     * Nothing to record: the fragment's selectTab keeps selectedPlan as the pages scroll and acts
     * only on a page other than it, so setting it here first would leave the page's colours behind.
     */
    fun onPageSelected(position: Int) {}

    fun onPlansShown() {
        viewState.replacePurchaseToRestoreButton()
    }

    /**
     * The flag is checked and set before tracking, so repeated calls on this instance do nothing;
     * skuIndex plays no part.
     */
    fun trackPurchaseOnce(skuIndex: Int) {
        if (!productPurchaseTracked) {
            productPurchaseTracked = true
            AnalyticsTracker.getInstance().trackProductPurchase()
        }
    }

    /**
     * Marking is launched in presenterScope and not awaited; finishWithSuccess is called straight
     * after.
     */
    fun onProductPurchased() {
        presenterScope.launch {
            subscriptionUpdater.markTrialPromoShown()
        }
        viewState.finishWithSuccess()
    }

    /**
     * The preference listener is set up only through this call and only when the free plan is
     * allowed. Otherwise, clearing the stored type does not close the screen.
     */
    fun initExpiredChecker() {
        if (isFreePlanAllowed) {
            startExpiredScreenChecker()
        }
    }

    /**
     * Runs once, for the first attached view. showPlanList and updateHeaderTitle test expiredType,
     * so they see the stored type only if loadTrialState has led to onExpiredScreenTypeRead by
     * then; otherwise they take their default branches. Prices go out last, using the field
     * defaults.
     */
    override fun onFirstViewAttach() {
        presenterScope.launch {
            viewState.updateShowBasicPlan(isFreePlanAllowed)
            loadTrialState()
            showPlanList()
            viewReady = true
            viewState.initViews()
            viewState.initBillingHelper()
            updateHeaderTitle(viewState)
            viewState.updatePriceTexts(
                currencySymbol,
                monthlyPrice,
                basicPrice,
                annualPrice,
                teamPrice
            )
        }
    }

    /**
     * Stores the type for the later branch checks and hands the same value to the view.
     */
    override fun onExpiredScreenTypeRead(expiredScreenType: String) {
        expiredType = expiredScreenType
        viewState.initExpiredType(expiredScreenType)
    }

    override fun onExpiredScreenTypeReceived(expiredScreenType: String) {
        if (expiredScreenType.isEmpty()) {
            viewState.finishWithFail()
        }
    }

    /**
     * Same three-way split as onPremiumClicked, using request code 5381. An OK result from the
     * downgrade finishes with success, while ordinary types mark the promo shown and close with
     * fail at once.
     */
    fun onSwitchToBasicClicked() {
        if (expiredType == "TRIAL_TEAM_OWNER") {
            showSwitchToBasicDialog()
        } else if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            viewState.startDowngradeToFree(5381)
        } else {
            presenterScope.launch {
                subscriptionUpdater.markTrialPromoShown()
            }
            viewState.finishWithFail()
        }
    }

    /**
     * Yearly counterpart of onPremiumClicked, using 5383, which leads to subscribeYearly on an OK
     * result.
     */
    fun onSwitchToPremiumClicked() {
        if (expiredType == "TRIAL_TEAM_OWNER") {
            showTeamPremiumDialog()
        } else if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            viewState.startDowngradeToFree(5383)
        } else {
            viewState.subscribeYearly()
        }
    }

    /**
     * Like onCloseClicked, onDismissed and onPurchaseError, this callback only shows a fetching
     * error on the view and changes no presenter state.
     */
    override fun onHelpClicked() {
        viewState.showSharedGroupsFetchingError()
    }

    override fun onDismissed() {
        viewState.showSharedGroupsFetchingNetworkError()
    }

    override fun onPurchaseError() {
        viewState.showTeamMembersFetchingNetworkError()
    }

    /**
     * Same steps as onProductPurchased: launch the promo marking without waiting, then finish with
     * success.
     */
    fun onSubscriptionUpdated() {
        presenterScope.launch { subscriptionUpdater.markTrialPromoShown() }
        viewState.finishWithSuccess()
    }

    /**
     * Runs after the field initializers above, so the defaults are set before the helpers exist.
     * The four key-value helpers share the insensitive repository from AppSettings and report to
     * this presenter. The shared groups loader syncs through a TeamSyncRepository whose cipher
     * wraps RsaCipher with the local crypto setting.
     */
    init {
        val repository =
            AppSettings.getInstance().insensitiveKeyValueRepository
        trialStateLoader = ExpiredScreenReader(repository, this)
        val keyValueRepository =
            AppSettings.getInstance().insensitiveKeyValueRepository
        subscriptionUpdater = TrialPromoMarker(keyValueRepository)
        val insensitiveKeyValueRepository =
            AppSettings.getInstance().insensitiveKeyValueRepository
        headerTitleUpdater = AccountUserTypePresenter(insensitiveKeyValueRepository, this)
        val repo =
            AppSettings.getInstance().insensitiveKeyValueRepository
        expiredScreenChecker = ExpiredScreenTypeNotifier(repo, this)
        val retrofitRepo = FetchTeamMembersApiRepository(
            AppComponents.localDatabase(),
            AppComponents.dispatcher()
        )
        teamMembersLoader = TeamMembersLoader(retrofitRepo, this)
        sharedGroupsLoader =
            SharedGroupsLoader(TeamSyncRequest(AppComponents.localDatabase(), AppComponents.dispatcher(), TeamSyncRepository(
                CipherWrapper(RsaCipher(CryptoParams()),
                    AppSettings.getInstance().isLocalCryptoEnabled
                )
            ), AppComponents.gson()), this)
    }

    companion object
}
