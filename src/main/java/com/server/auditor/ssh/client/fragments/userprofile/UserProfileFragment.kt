/*
 * Shows the signed-in user's account screen: the subscription or trial status, two-factor and
 * email-verification state, sync and reload controls, and logout. An AccountPresenter taken from
 * the activity's ViewModelProvider drives the screen by calling this fragment's view methods, and
 * the fragment passes every click back to it. The main data path is the presenter's
 * userAccountData LiveData: each new UserAccount goes to onUserAccountChanged, which picks the
 * show*UI method for that account subtype. Most view updates run inside lifecycleScope
 * launchWhenCreated or launchWhenStarted blocks, so they wait until the fragment reaches that
 * state. Activity-result launchers created at construction time send results from the email,
 * password and two-factor screens back here as snackbars or toasts.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.BuildConfig
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper
import com.server.auditor.ssh.client.billing.BillingStateViewModel
import com.server.auditor.ssh.client.view.AccountPresenter
import com.server.auditor.ssh.client.view.SubscriptionScreenCallbacks
import com.server.auditor.ssh.client.fragments.base.BaseConnectionFragment
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity
import com.server.auditor.ssh.client.interfaces.ConnectionStateListener
import com.server.auditor.ssh.client.models.FreeAccount
import com.server.auditor.ssh.client.models.LoggedOutAccount
import com.server.auditor.ssh.client.models.NotLoggedInAccount
import com.server.auditor.ssh.client.models.PremiumAccount
import com.server.auditor.ssh.client.models.StudentAccount
import com.server.auditor.ssh.client.models.TeacherAccount
import com.server.auditor.ssh.client.models.TeamMemberAccount
import com.server.auditor.ssh.client.models.TeamOwnerAccount
import com.server.auditor.ssh.client.models.TeamTrialAccount
import com.server.auditor.ssh.client.models.TrialAccount
import com.server.auditor.ssh.client.models.TrialWithTeamAccount
import com.server.auditor.ssh.client.models.UserAccount
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity
import com.server.auditor.ssh.client.navigation.TrialExpiryChecker
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthArgs
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import com.server.auditor.ssh.client.repositories.account.LocalAccountRepository
import com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver
import com.server.auditor.ssh.client.utils.EncryptionHelper
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.analytics.TrackerEvents
import com.server.auditor.ssh.client.utils.mergeissue.ErrorDialogBuilder
import com.server.auditor.ssh.client.utils.mergeissue.ProgressDialogBuilder
import kotlinx.android.synthetic.main.user_info_fragment.*
import kotlinx.coroutines.delay

/**
 * Implements the presenter's view callbacks, and also acts as a sync-service result receiver whose
 * callbacks go to the presenter through onServiceCallback.
 */
class UserProfileFragment : BaseConnectionFragment(), ConnectionStateListener,
    SyncCallbackResultReceiver,
    SubscriptionScreenCallbacks {

    /**
     * Set in onCreate; any member that touches the presenter before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: AccountPresenter
    /**
     * Created only when a logout is confirmed in onLogoutConfirmed, and null until then; it is
     * dismissed by hideProgressDialog and onDestroy, which is why both use safe calls.
     */
    private var progressDialog: ProgressDialogBuilder? = null
    /**
     * Color resource id used for the text of enabled buttons (logout, reload, sync, restore);
     * written only by applyThemeColors.
     */
    @ColorRes
    private var enabledColorRes: Int = 0
    /**
     * Color resource id for the text of disabled buttons, also written only by applyThemeColors;
     * refreshSyncButtons applies it even to buttons it leaves enabled.
     */
    @ColorRes
    private var disabledColorRes: Int = 0
    /**
     * Holds the last result of TrialExpiryChecker.check made by showTeamMemberUI or
     * showTeamOwnerUI; once it is true, later account updates skip the check. It is not saved, so
     * a new fragment instance starts at false.
     */
    private var trialPromptShown = false

    /**
     * Read only by showSuccessfullyChangedPassword, to choose between passphrase and password
     * wording.
     */
    private val ssoRepository = LocalAccountRepository(AppSettings.getInstance())

    /**
     * registerForActivityResult has to be called before the fragment is created, so every launcher
     * is a property initializer; this one is shared by the AWS, DigitalOcean and unsynced-logout
     * screens, and all their results are ignored.
     */
    private val cloudServersLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onNoOpResult(result)
        }

    /**
     * Receives the change-email screen's result; only RESULT_OK leads to a success snackbar.
     */
    private val emailChangeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onEmailChangeResult(result)
        }

    /**
     * Receives the change-password screen's result; only RESULT_OK leads to a success snackbar.
     */
    private val passwordChangeLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onPasswordChangeResult(result)
        }

    /**
     * Shared by the enable and disable two-factor flows through launchTwoFactorScreen; the result
     * code tells onTwoFactorResult which message to show.
     */
    private val twoFactorLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onTwoFactorResult(result)
        }

    /**
     * Kept as a field so the same observer instance is registered each time observeUserAccount
     * runs.
     */
    private val userAccountObserver = Observer<UserAccount> { onUserAccountChanged(it) }

    /**
     * Kept as a field so the repeated observeSyncState calls from hideBuyLayout reuse one
     * observer; LiveData ignores a second registration of the same observer with the same owner.
     */
    private val syncStateObserver = Observer<Boolean?> { updateSyncStatusTitle(it) }

    /**
     * Binds the presenter before any view exists, because onCreateView already calls
     * presenter.onThemeColorsRequested.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the same view model instance survives this fragment being
        // recreated and is shared with anything else in that activity.
        presenter = ViewModelProvider(
            requireActivity(),
        )[UserProfileViewModel::class.java]
        // Hands this fragment to the presenter as the view it calls back into; every view method
        // below depends on this binding.
        presenter.create(this)
        presenter.onIsSyncStateInit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view returned by super is discarded; the fragment returns the wrapped layout built
        // below.
        super.onCreateView(inflater, container, savedInstanceState)

        // Activity-scoped like the presenter; a purchase recorded anywhere in the activity hides
        // the buy layout here. A false or null value does nothing, so the layout is never re-shown
        // from this path.
        val billingStateViewModel = ViewModelProvider(
            requireActivity()
        )[BillingStateViewModel::class.java]
        billingStateViewModel.getSubscriptionPurchased().observe(viewLifecycleOwner) {
            if (it == true) {
                hideBuyLayout()
            }
        }

        // Asks the presenter for the theme's enabled and disabled colors before any button-state
        // method reads enabledColorRes or disabledColorRes.
        presenter.onThemeColorsRequested()

        // Puts the profile layout inside a scrolling container with a background, using the
        // no-top-margin dimension resource.
        return wrapInScrollContainer(
            inflater.inflate(R.layout.user_info_fragment, container, false),
            R.layout.base_scroll_fragment_with_bg,
            R.dimen.layout_util_no_top_margin
        )
    }

    /**
     * Synthetic view references are only valid from here on, so listeners are attached here and
     * account observation starts last, after every listener exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onUpdateViews()

        // Each row only forwards its click to the presenter, which decides whether to open a
        // dialog, a screen or a snackbar.
        user_2fa_layout_item.setOnClickListener { presenter.onChange2faState() }
        buttonLogout.setOnClickListener { presenter.onLogoutButtonClicked() }
        verifyEmailLayout.setOnClickListener { presenter.onVerifyEmailButtonClicked() }
        buttonChangeUsername.setOnClickListener { presenter.onChangeUserButtonClicked() }
        restore_subscription.setOnClickListener { presenter.onRestoreSubscriptionsButtonClicked() }
        team_subscription_manage_link.setOnClickListener { presenter.accountLinkTitlePressed() }
        link_to_account.setOnClickListener { presenter.manageLinkTitlePressed() }
        manage_team_plan_button.setOnClickListener { presenter.managePlanButtonPressed() }
        // Unlike the other rows this one is looked up with findViewById and opens its activity
        // directly, with the action "owner_key_management", without going through the presenter.
        view.findViewById<View>(R.id.team_public_keys).setOnClickListener {
            startActivity(Intent(requireContext(), TeamPublicKeyManagementActivity::class.java).setAction("owner_key_management"))
        }

        // Observed with viewLifecycleOwner, so account updates stop when the view is destroyed and
        // resume for a new view; LiveData sends the current value as soon as the observer becomes
        // active.
        observeUserAccount()
    }

    override fun getTitleResId(): Int = R.string.user_info_title

    /**
     * Dismisses any logout progress dialog before the fragment goes away so it does not stay on
     * screen.
     */
    override fun onDestroy() {
        progressDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Runs every time the screen returns to the foreground, including after the email, password or
     * two-factor screens close, so account data and sync state are refreshed each time.
     */
    override fun onResume() {
        super.onResume()
        presenter.refreshUserAccountData()
        presenter.initSyncServiceHelper()
        presenter.onUpdateViews()
    }

    /**
     * Sync results without a bundle are dropped; only non-null bundles reach the presenter.
     */
    override fun onServiceCallback(resultCode: Int, resultData: Bundle?) {
        if (resultData != null) {
            presenter.onServiceCallback(resultCode, resultData)
        }
    }

    /**
     * Maps each account subtype to its screen layout. Branches are tested top to bottom and the
     * first matching type wins. hideTeamUI first queues hiding the manager layout, which only the
     * TeamOwnerAccount path shows again.
     */
    private fun onUserAccountChanged(userAccount: UserAccount) {
        hideTeamUI()
        when(userAccount) {
            is FreeAccount -> {
                // A FreeAccount gets only the loading state: buy layout hidden, subscription
                // section visible, progress bar indeterminate. No title or renewal text is set
                // here.
                showLoadingState()
            }
            is NotLoggedInAccount -> {
                // do nothing
            }
            is PremiumAccount -> {
                // showPremiumUI calls hideLoadingState, so the indeterminate bar set just before
                // is replaced by the real progress.
                showLoadingState()
                showPremiumUI(userAccount)
            }
            is TeamTrialAccount -> {
                // The subscription section is first made visible by showLoadingState and then
                // hidden; both changes are queued in that order, so the team-trial layout is left
                // on its own.
                showLoadingState()
                showTeamTrialUI(userAccount)
                hideLoadingState()
                updateSubscriptionInfoSectionVisibility(false)
            }
            is TrialAccount -> {
                showLoadingState()
                // The prompt flag decides inside showTrialUI whether the sync and reload controls
                // are enabled.
                val showTrialPrompt = userAccount.isTrialPromptEnabled
                showTrialUI(showTrialPrompt, userAccount.daysLeft, userAccount.hoursLeft, userAccount.minutesLeft, userAccount.progress)
                // A non-empty message is shown as a team name in the title, and the subscribe and
                // restore controls are hidden.
                if (userAccount.message.isNotEmpty()) {
                    showTeamName(userAccount.message)
                    hideSubscribeButtons()
                }
            }
            is TrialWithTeamAccount -> {
                // The premium part is always shown; the team-trial block is added only when
                // EncryptionHelper().isEnabled is true.
                val showTrialPrompt = EncryptionHelper().isEnabled
                updateSubscriptionInfoSectionVisibility(true)
                showPremiumUI(userAccount.premiumAccount)
                if (showTrialPrompt) {
                    showTeamTrialUI(userAccount.teamTrialAccount)
                }
            }
            is TeamMemberAccount -> {
                // Team members get their own subscription section with the team and owner names
                // instead of renewal progress.
                updateSubscriptionInfoSectionVisibility(true)
                showTeamMemberUI(userAccount)
            }
            is TeamOwnerAccount -> {
                // The loading state is set first, and showTeamOwnerUI later replaces it with
                // renewal progress or the expired state.
                showLoadingState()
                showTeamOwnerUI(userAccount)
            }
            is StudentAccount -> {
                // Student and teacher accounts share the same layout logic and differ only in
                // their string resources.
                updateSubscriptionInfoSectionVisibility(true)
                showStudentIU(userAccount)
            }
            is TeacherAccount -> {
                updateSubscriptionInfoSectionVisibility(true)
                showTeacherUI(userAccount)
            }
            is LoggedOutAccount -> {
                // hideTeamUI runs a second time here, then the free plan UI is shown with its buy
                // buttons.
                showLoadingState()
                hideTeamUI()
                showFreeLoggedInUI()
            }
        }
    }

    /**
     * Runs directly rather than in a coroutine; callers reach it from the account observer, which
     * only fires while the view exists. hideBuyLayout also rebinds the action buttons and starts
     * observing sync state.
     */
    private fun showLoadingState() {
        hideBuyLayout()
        updateSubscriptionInfoSectionVisibility(true)

        subscription_progress_bar.isIndeterminate = true
    }

    /**
     * Only stops the indeterminate animation; visibility and progress values are set by the
     * caller.
     */
    private fun hideLoadingState() {
        subscription_progress_bar.isIndeterminate = false
    }

    /**
     * Shows a team member's plan name and owner, hides the progress bar, renewal text, restore
     * link and purchase controls, and shows the manager-info line.
     */
    fun showTeamMemberUI(teamMemberAccount: TeamMemberAccount) {
        lifecycleScope.launchWhenStarted {

            hideBuyLayout()

            subscription_progress_bar.isIndeterminate = true

            textViewToday.visibility = View.GONE
            restore_subscription.visibility = View.GONE

            hideLoadingState()

            val subscriptionNameSection = getString(R.string.team_subscription_name_format, teamMemberAccount.teamName)
            val teamMemberDescriptionSection = getString(R.string.team_manager_info_format, teamMemberAccount.teamOwner)

            subscription_progress_bar.visibility = View.GONE
            manager_user_layout.visibility = View.GONE
            manager_of_team_info.visibility = View.VISIBLE

            // A negative daysLeft counts as expired; for example, -1 leads to one call to
            // TrialExpiryChecker.check. Because its result is stored, a false return lets a later
            // update try again.
            if (teamMemberAccount.daysLeft < 0) {
                val currentActivity = activity
                if (currentActivity != null && !trialPromptShown) {
                    trialPromptShown = TrialExpiryChecker.check(currentActivity, AppSettings.getInstance().insensitiveKeyValueRepository)
                }
            }

            premium_title.text = subscriptionNameSection
            manager_of_team_info.text = teamMemberDescriptionSection
            // The presenter refreshes its views after this layout has been applied.
            presenter.onUpdateViews()
        }

    }

    /**
     * Waits for at least CREATED and shows nothing if the view is already gone.
     */
    fun showSuccessSnackBar(message: String) {
        lifecycleScope.launchWhenCreated {
            view?.let {
                SnackbarHelper.makeSuccess(it.context, it, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Runs once the fragment is at least created, using whatever context is attached at that
     * moment.
     */
    fun showToast(message: String) {
        lifecycleScope.launchWhenCreated {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shows the free plan: buy buttons through the presenter and a literal "Free" title.
     * refreshSyncButtons paints the sync, reload and import controls in the disabled color while
     * leaving them clickable, and the lines after it enable sync and reload again.
     */
    fun showFreeLoggedInUI() {
        lifecycleScope.launchWhenStarted {

            showBuyButtons()
            hideLoadingState()

            premium_title.text = "Free"

            subscription_progress_bar.visibility = View.GONE

            refreshSyncButtons()

            sync_now_layout.isEnabled = true
            sync_now_layout.setOnClickListener { presenter.onSyncButtonClicked() }

            reload_button.isEnabled = true
            reload_button.setOnClickListener { presenter.onReloadDataButtonClicked() }
        }
    }

    /**
     * Shows the teacher plan; a daysLeft of zero or more counts as active, and a negative value
     * shows the expired text with restore and buy options.
     */
    fun showTeacherUI(teacherAccount: TeacherAccount) {
        lifecycleScope.launchWhenStarted {
            subscription_progress_bar.visibility = View.GONE
            manager_of_team_info.visibility = View.GONE

            hideLoadingState()

            textViewToday.visibility = View.VISIBLE
            textViewToday.setTextColor(
                ThemeUtils.getThemeAttrColor(
                    context,
                    R.attr.clickableLayoutDescriptionColor
                )
            )

            restore_subscription.visibility = View.GONE
            link_to_account.visibility = View.GONE


            premium_title.setText(R.string.premium_teacher_section_title)
            hideBuyLayout()

            if (teacherAccount.daysLeft >= 0) {
                textViewToday.setText(R.string.teacher_subscription_active)
            } else {
                // The "has expired" part alone is red. If the first string plus its space is 13
                // characters long, spanExpirePart is 13 and the span covers index 13 to the end of
                // the builder.
                val spanBuilder = SpannableStringBuilder()
                spanBuilder.append(getString(R.string.teacher_subscription_has_expired))
                    .append(" ")

                val spanExpirePart = spanBuilder.length
                spanBuilder.append(getString(R.string.has_expired))

                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the span
                // from turning red.
                spanBuilder.setSpan(
                    ForegroundColorSpan(Color.RED),
                    spanExpirePart,
                    spanBuilder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                textViewToday.text = spanBuilder
                hideLoadingState()
                restore_subscription.visibility = View.VISIBLE

                showBuyButtons()
            }
            // Runs in both branches, so the restore link is enabled whether or not it is visible.
            setPurchaseEnabled(true)

            presenter.onUpdateViews()

            // Sync and reload are enabled and wired only when the trial prompt is off; otherwise
            // they keep whatever state earlier code left.
            if (!teacherAccount.isTrialPromptEnabled) {
                sync_now_layout.isEnabled = true
                sync_now_layout.setOnClickListener { presenter.onSyncButtonClicked() }

                reload_button.isEnabled = true
                reload_button.setOnClickListener { presenter.onReloadDataButtonClicked() }
            }
        }
    }

    /**
     * Same flow as showTeacherUI with the student strings: negative daysLeft shows the red expired
     * suffix, restore link and buy buttons; sync and reload are wired only when the trial prompt
     * is off.
     */
    fun showStudentIU(studentAccount: StudentAccount) {
        lifecycleScope.launchWhenStarted {

            subscription_progress_bar.visibility = View.GONE
            manager_of_team_info.visibility = View.GONE

            hideLoadingState()

            textViewToday.visibility = View.VISIBLE
            textViewToday.setTextColor(
                ThemeUtils.getThemeAttrColor(
                    context,
                    R.attr.clickableLayoutDescriptionColor
                )
            )

            restore_subscription.visibility = View.GONE
            link_to_account.visibility = View.GONE

            premium_title.setText(R.string.premium_student_section_title)
            hideBuyLayout()

            if (studentAccount.daysLeft >= 0) {
                textViewToday.setText(R.string.student_subscription_active)
            } else {
                val spanBuilder = SpannableStringBuilder()
                spanBuilder.append(getString(R.string.student_subscription_has_expired)).append(" ")

                val spanExpirePart = spanBuilder.length
                spanBuilder.append(getString(R.string.has_expired))

                spanBuilder.setSpan(
                    ForegroundColorSpan(Color.RED),
                    spanExpirePart,
                    spanBuilder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                textViewToday.text = spanBuilder
                hideLoadingState()
                restore_subscription.visibility = View.VISIBLE

                showBuyButtons()
            }
            setPurchaseEnabled(true)

            presenter.onUpdateViews()

            if (!studentAccount.isTrialPromptEnabled) {
                sync_now_layout.isEnabled = true
                sync_now_layout.setOnClickListener { presenter.onSyncButtonClicked() }

                reload_button.isEnabled = true
                reload_button.setOnClickListener { presenter.onReloadDataButtonClicked() }
            }
        }
    }

    /**
     * Fills the separate team-trial block with the team name, renewal text and progress, then
     * makes it visible; the main subscription section is not touched.
     */
    fun showTeamTrialUI(teamTrialAccount: TeamTrialAccount) {
        lifecycleScope.launchWhenStarted {
            val subscriptionNameSection = getString(
                R.string.team_trial_subscription_name_format,
                teamTrialAccount.teamName
            )

            // Set title
            team_trial_title.text = subscriptionNameSection

            // Set renewal info
            team_trial_subscription_renewal_info_title.text = buildRenewalText(
                teamTrialAccount.daysLeft,
                teamTrialAccount.hoursLeft,
                teamTrialAccount.minutesLeft
            )

            // Set progress
            progress_bar_team_trial_subscription.isIndeterminate = false
            // With max set to 100, progress is read as a percentage of the trial, for example 40
            // fills 40 of 100.
            progress_bar_team_trial_subscription.max = 100
            progress_bar_team_trial_subscription.progress = teamTrialAccount.progress
            // Tints the bar red when fewer than 4 days are left, otherwise the theme accent.
            applyTrialProgressTint(progress_bar_team_trial_subscription, teamTrialAccount.daysLeft)

            // Only exactly -1 switches to the suspended state. Other negative values keep the
            // "expired" text from buildRenewalText and the default manage-plan button.
            if (teamTrialAccount.daysLeft == -1L) {
                val message = teamTrialAccount.expiredMessage
                // Fills the bar completely and replaces the renewal, billing and button texts with
                // their expired versions; the billing text embeds expiredMessage.
                progress_bar_team_trial_subscription.progress = 100
                team_trial_subscription_renewal_info_title.text = getString(R.string.team_trial_account_screen_expired_title)
                team_trial_billing_info.text = getString(R.string.team_trial_suspended_access_info, message)
                manage_team_plan_button.text = getString(R.string.team_trial_manage_plan_button_title_expired)
                // Removes the icon and replaces the manage-plan click from onViewCreated with
                // regain access; nothing here switches it back for the lifetime of this view.
                manage_team_plan_button.icon = null
                manage_team_plan_button.setOnClickListener { presenter.regainAccessButtonPressed() }
            }

            // Show layout
            team_trial_info_layout.visibility = View.VISIBLE


        }

    }

    /**
     * Picks the largest unit that still has time left. For example, days 3 gives the days string
     * with 3, days 1 gives one day whatever the hours, days 0 and hours 5 gives the hours string,
     * days 0 and hours 0 and minutes 7 gives the minutes string, and minutes of 1 or less give one
     * minute. Any negative daysLeft gives "expired".
     */
    private fun buildRenewalText(daysLeft: Long, hoursLeft: Long, minutesLeft: Long): String {
        return if (daysLeft >= 0) {
            when {
                daysLeft > 1 -> getString(R.string.days_before_expiry, daysLeft)
                daysLeft == 1L -> getString(R.string.one_day_before_expiry)
                hoursLeft > 1 -> {
                    getString(R.string.hours_before_expiry, hoursLeft)
                }
                hoursLeft == 1L -> {
                    getString(R.string.one_hour_before_expiry)
                }
                else -> {
                    if (minutesLeft > 1) {
                        getString(R.string.minutes_before_expiry, minutesLeft)
                    } else {
                        getString(R.string.one_minute_before_expiry)
                    }
                }
            }
        } else {
            getString(R.string.expired)
        }
    }

    /**
     * Uses the same unit ladder as buildRenewalText and writes the result to both the main and
     * team renewal titles. For example, daysLeft 3 with progress 70 fills 70 of 100, tinted red
     * because 3 is below 4.
     */
    private fun updateSubscriptionInfo(daysLeft: Long, hoursLeft: Long, minutesLeft: Long, progress: Int) {
        if (daysLeft >= 0) {
            val renewalText = when {
                daysLeft > 1 -> getString(R.string.days_before_expiry, daysLeft)
                daysLeft == 1L -> getString(R.string.one_day_before_expiry)
                hoursLeft > 1 -> {
                    getString(R.string.hours_before_expiry, hoursLeft)
                }
                hoursLeft == 1L -> {
                    getString(R.string.one_hour_before_expiry)
                }
                else -> {
                    if (minutesLeft > 1) {
                        getString(R.string.minutes_before_expiry, minutesLeft)
                    } else {
                        getString(R.string.one_minute_before_expiry)
                    }
                }
            }

            subscription_progress_bar.max = 100
            subscription_progress_bar.progress = progress
            applyTrialProgressTint(subscription_progress_bar, daysLeft)

            textViewToday.setTextColor(
                ThemeUtils.getThemeAttrColor(
                    context,
                    R.attr.clickableLayoutDescriptionColor
                )
            )
            textViewToday.text = renewalText
            team_subscription_renewal_info_title.text = renewalText
        } else {
            textViewToday.setTextColor(Color.RED)
            textViewToday.setText(R.string.expired)
            team_subscription_renewal_info_title.setText(R.string.expired)
            hideLoadingState()
            showBuyButtons()
        }
    }

    /**
     * Opens the account-management page in a browser for the logged-in user and does nothing if
     * there is no stored API key.
     */
    override fun showAccountManagementPage() {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(Intent.ACTION_VIEW)
            val account = AppSettings.getInstance().apiKey
            account?.let {
                // The URL comes from a format resource filled with the build's account-management
                // value and the account's username.
                val url = getString(
                    R.string.billing_address_with_email,
                    BuildConfig.ACCOUNT_MANAGEMENT,
                    account.username
                )

                intent.data = Uri.parse(url)

                val currentActivity = activity
                // When no installed app can handle the VIEW intent, the URL is shown in a dialog
                // so the user can open it by hand.
                if (currentActivity != null && intent.resolveActivity(currentActivity.packageManager) != null) {
                    startActivity(intent)
                } else {
                    AlertDialog
                        .Builder(currentActivity)
                        .setTitle(R.string.message_could_not_open_browser)
                        .setMessage(url)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                }
            }
        }
    }

    /**
     * Sets both the enabled flag and the text color, using the color ids from applyThemeColors.
     */
    override fun updateLogoutButtonState(enabled: Boolean) {
        lifecycleScope.launchWhenStarted {
            buttonLogout.isEnabled = enabled
            if (enabled) {
                buttonLogout.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        enabledColorRes
                    )
                )
            } else {
                buttonLogout.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        disabledColorRes
                    )
                )
            }
        }
    }

    /**
     * Runs immediately rather than in lifecycleScope, so it needs the view to exist. Disabling the
     * row stops further verification requests.
     */
    override fun markEmailAsVerified() {
        verifyEmail.setText(R.string.verified)
        verifyEmailLayout.isEnabled = false
    }

    /**
     * Runs immediately like markEmailAsVerified and enables the row again so a verification email
     * can be requested.
     */
    override fun markEmailAsNotVerified() {
        verifyEmail.setText(R.string.not_verified)
        verifyEmailLayout.isEnabled = true
    }

    override fun hideChangePasswordButton() {
        lifecycleScope.launchWhenCreated {
            buttonChangePassword.visibility = View.GONE
        }
    }

    /**
     * The listener is attached every time the button is shown, so it works whichever of hide and
     * show ran last.
     */
    override fun showChangePasswordButton() {
        lifecycleScope.launchWhenCreated {
            buttonChangePassword.visibility = View.VISIBLE
            buttonChangePassword.setOnClickListener { requestChangePassword() }
        }
    }

    private fun requestChangePassword() {
        presenter.onChangePasswordButtonClicked()
    }

    /**
     * The presenter decides the wording; this only sets the text once the fragment is created.
     */
    override fun updateChangePasswordButtonTitle(title: String) {
        lifecycleScope.launchWhenCreated {
            buttonChangePassword.text = title
        }
    }

    /**
     * Shows the reload confirmation with a checkbox that is read only when a button is pressed.
     */
    override fun showReloadDialog() {
        val dialogView = View.inflate(context, R.layout.reload_dialog_layout, null)
        val checkBox = dialogView.findViewById<View>(R.id.checkbox) as CheckBox

        val builder = AlertDialog.Builder(requireContext())
        // Both buttons share one listener that tells them apart by `which`
        val listener = DialogInterface.OnClickListener { dialog, which ->
            onReloadDialogButtonClicked(checkBox, dialog, which)
        }
        ErrorDialogBuilder(builder)
            .withView(dialogView)
            .setPositiveButton(R.string.ok, listener)
            .setNegativeButton(R.string.cancel, listener)
            .create()
            .show()
    }

    /**
     * Cancel enables the reload and sync buttons again. OK first enables key and identity sync
     * when the box is checked, then starts the reload with the same flag. Any other button value
     * just closes the dialog.
     */
    private fun onReloadDialogButtonClicked(checkBox: CheckBox, dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                updateReloadAllButtonState(true)
                updateSyncButtonState(true)
            }
            DialogInterface.BUTTON_POSITIVE -> {
                if (checkBox.isChecked) {
                    presenter.onSyncKeysAndIdentitiesEnabled()
                }
                presenter.onReloadProcessRun(checkBox.isChecked)
            }
        }
        // The dialog is cancelled and dismissed for every button.
        dialog.cancel()
        dialog.dismiss()
    }

    /**
     * Hides the buy layout only; unlike hideBuyLayout it does not rebind the action buttons.
     */
    override fun hideBuySubscriptionLayout() {
        lifecycleScope.launchWhenCreated {
            buy_subscription_layout.visibility = View.GONE
        }
    }

    /**
     * Runs directly and calls requireContext, so it must only be used while the fragment is
     * attached.
     */
    override fun setPurchaseEnabled(enabled: Boolean) {
        restore_subscription.isEnabled = enabled
        if (enabled) {
            restore_subscription.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        enabledColorRes
                    )
            )
        } else {
            restore_subscription.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    disabledColorRes
                )
            )
        }
    }

    /**
     * Sets the last-sync text directly, without waiting for a lifecycle state.
     */
    override fun showSyncDate(syncDate: String) {
        syncTimeTextView.text = syncDate
    }

    /**
     * Shown only while a view exists; otherwise the call does nothing.
     */
    override fun showError() {
        view?.let {
            SnackbarHelper.make(requireContext(), it, R.string.no_subscription_found_snackbar, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Starts the onboarding feature promo at the given page once the fragment is started.
     */
    override fun showFeaturePromoScreen(page: Int) {
        lifecycleScope.launchWhenStarted {
            OnboardingActivity.startFeaturePromo(requireActivity(), page)
        }
    }

    override fun showBuySubscriptionLayout() {
        lifecycleScope.launchWhenCreated {
            buy_subscription_layout.visibility = View.VISIBLE
        }
    }

    /**
     * The intent's action and the navigation args both name the enable flow; the start destination
     * is added to the same bundle after toBundle so it travels with the args.
     */
    override fun showTwoFactorEnablingScreen() {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(context, RequireTwoFactorAuthActivity::class.java)
            intent.action = "actionTwoFactorEnable"
            val bundle = RequireTwoFactorAuthArgs.Builder("actionTwoFactorEnable").build().toBundle()
            bundle.putString("startDestination", "plainTwoFactorAuthDestination")
            intent.putExtras(bundle)
            launchTwoFactorScreen(intent)
        }
    }

    /**
     * Only the two-factor enabled and disabled codes show a message; any other result, including a
     * cancel, is ignored.
     */
    private fun onTwoFactorResult(result: ActivityResult) {
        when(result.resultCode) {
            RequireTwoFactorAuthActivity.resultCodeTwoFactorEnabled ->
                showTwoFactorEnabledSuccessfullyMessage()

            RequireTwoFactorAuthActivity.resultCodeTwoFactorDisabled ->
                showTwoFactorDisabledSuccessfullyMessage()
        }
    }

    /**
     * The result returns through emailChangeLauncher to onEmailChangeResult.
     */
    override fun showChangeEmailScreen() {
        lifecycleScope.launchWhenCreated {
            val intent = Intent(requireActivity(), FragmentNavigationContainerActivity::class.java)
            intent.action = "changeEmailFeature"
            emailChangeLauncher.launch(intent)
        }
    }

    /**
     * Records the analytics event before opening the cloud import screen for AWS; the result is
     * ignored.
     */
    override fun showAWS() {
        AnalyticsTracker.getInstance().track(TrackerEvents.CloudProvider.AWS)
        val intent = Intent(context, CloudServersActivity::class.java)
        intent.action = "action_aws"
        cloudServersLauncher.launch(intent)
    }

    override fun updateReloadAllButtonState(enabled: Boolean) {
        lifecycleScope.launchWhenStarted {
            reload_button.isEnabled = enabled
            if (enabled) {
                reload_button.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        enabledColorRes
                    )
                )
            } else {
                reload_button.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        disabledColorRes
                    )
                )
            }
        }
    }

    /**
     * The text view is checked for null before use; without it, only the layout's enabled flag
     * changes.
     */
    override fun updateSyncButtonState(enabled: Boolean) {
        lifecycleScope.launchWhenStarted {
            sync_now_layout.isEnabled = enabled
            if (sync_now_text_view != null) {
                if (enabled) {
                    sync_now_text_view.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            enabledColorRes
                        )
                    )
                } else {
                    sync_now_text_view.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            disabledColorRes
                        )
                    )
                }
            }
        }
    }

    /**
     * Same flow as showAWS, with the DigitalOcean event and action.
     */
    override fun showDigitalOcean() {
        AnalyticsTracker.getInstance().track(TrackerEvents.CloudProvider.DIGITAL_OCEAN)
        val intent = Intent(context, CloudServersActivity::class.java)
        intent.action = "action_do"
        cloudServersLauncher.launch(intent)
    }

    override fun showSubscriptionAlreadyPurchasedSnackBar() {
        lifecycleScope.launchWhenCreated {
            view?.let {
                SnackbarHelper.make(requireContext(), it, R.string.subscription_purchased_already, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The status text is updated only once the fragment is started.
     */
    override fun mark2faAsEnabled() {
        lifecycleScope.launchWhenStarted {
            user_2fa_status.setText(R.string.two_factor_auth_enabled)
        }
    }

    override fun mark2faAsDisabled() {
        lifecycleScope.launchWhenStarted {
            user_2fa_status.setText(R.string.two_factor_auth_disabled)
        }
    }

    /**
     * Dismisses the dialog but keeps the reference, so onDestroy dismisses the same dialog again.
     */
    fun hideProgressDialog() {
        lifecycleScope.launchWhenStarted {
            progressDialog?.dismiss()
        }
    }

    /**
     * Besides hiding the layout, every call rebinds the sync, reload and import clicks and
     * re-registers the sync-state observer, which LiveData treats as one registration.
     */
    private fun hideBuyLayout() {
        buy_subscription_layout.visibility = View.GONE
        bindActionButtons()
    }

    private fun bindActionButtons() {
        sync_now_layout.setOnClickListener { presenter.onSyncButtonClicked() }
        observeSyncState()
        reload_button.setOnClickListener { presenter.onReloadDataButtonClicked() }
        importAWSLinLay.setOnClickListener { presenter.onImportAWSButtonClicked() }
        importDigitalOceanLinLay.setOnClickListener { presenter.onImportDigitalOceanButtonClicked() }
    }

    /**
     * Every child of sync_now_layout is cast to TextView, so a child of any other type throws
     * ClassCastException. The controls get the disabled color but stay clickable.
     */
    private fun refreshSyncButtons() {
        for (index in 0 until sync_now_layout.childCount) {
            (sync_now_layout.getChildAt(index) as TextView).setTextColor(
                ContextCompat.getColor(requireContext(), disabledColorRes)
            )
        }

        sync_now_layout.setOnClickListener { presenter.onSyncButtonClicked() }

        reload_button.isEnabled = true
        reload_button.setTextColor(ContextCompat.getColor(requireContext(), disabledColorRes))
        reload_button.setOnClickListener { presenter.onReloadDataButtonClicked() }

        importAWSLinLay.setTextColor(ContextCompat.getColor(requireContext(), disabledColorRes))
        importAWSLinLay.setOnClickListener { presenter.onImportAWSButtonClicked() }

        importDigitalOceanLinLay.setTextColor(ContextCompat.getColor(requireContext(), disabledColorRes))
        importDigitalOceanLinLay.setOnClickListener { presenter.onImportDigitalOceanButtonClicked() }
    }

    /**
     * Visibility is left to the presenter; this only wires the monthly and yearly buttons to it.
     */
    private fun showBuyButtons() {
        presenter.onBuyButtonVisibilityRequest()
        monthly_subscription_button.setOnClickListener { presenter.onMonthlyBuyButtonClicked() }
        yearly_subscription_button.setOnClickListener { presenter.onYearlyBuyButtonClicked() }
    }

    /**
     * Both buttons share one listener that checks which button was pressed.
     */
    override fun showLogoutDialog() {
        val builder = AlertDialog.Builder(activity)
        val listener = DialogInterface.OnClickListener { dialog, which -> onLogoutConfirmed(dialog, which) }
        ErrorDialogBuilder(builder).setupLogoutDialog()
            .setPositiveButton(R.string.ok, listener)
            .setNegativeButton(R.string.cancel, listener)
            .create()
            .show()
    }

    /**
     * Only OK starts the logout through the sync service helper and shows a progress dialog that
     * onDestroy or hideProgressDialog dismisses later; Cancel just closes the dialog.
     */
    private fun onLogoutConfirmed(dialog: DialogInterface, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            AppDependencies
                .getInstance()
                .syncServiceHelper
                .startExperimentalLogout()

            progressDialog = ProgressDialogBuilder(resources.getString(R.string.progressdialog_logout))
            progressDialog?.show(activity)
        }
        dialog.cancel()
        dialog.dismiss()
    }

    override fun showTeamTrialExpiredScreen() {
        lifecycleScope.launchWhenStarted {
            TermiusTrialExpiredActivity.start(requireContext())
        }
    }

    /**
     * Opens the unsynced-logout screen in logout mode through the launcher whose result is
     * ignored.
     */
    override fun showUnsyncedLogoutScreen() {
        val intent = Intent(activity, UnsyncedLogoutActivity::class.java)
        intent.putExtra(UnsyncedLogoutActivity.EXTRA_MODE, UnsyncedLogoutActivity.MODE_LOGOUT)
        cloudServersLauncher.launch(intent)
    }

    /**
     * Blocks repeat verification requests for 10 * 1000 ms, ten seconds. If the fragment drops
     * below STARTED, the coroutine pauses, so re-enabling can wait until it is started again.
     */
    override fun disableEmailVerificationTemporarily() {
        lifecycleScope.launchWhenStarted {
            verifyEmailLayout.isEnabled = false
            delay(10 * 1000)
            verifyEmailLayout.isEnabled = true
        }
    }

    override fun showChangePasswordScreen() {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(requireActivity(), FragmentNavigationContainerActivity::class.java)
            intent.action = "changePasswordFeature"
            passwordChangeLauncher.launch(intent)
        }
    }

    /**
     * Yes sends the verification request through the sync service helper; No only closes the
     * dialog.
     */
    override fun showVerifyEmailDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.email_verification)
            .setMessage(R.string.send_email_dialog_message)
            .setPositiveButton(R.string.yes) { dialog, which -> onVerifyEmailConfirmed(dialog, which) }
            .setNegativeButton(R.string.no) { dialog, which -> onVerifyEmailCancelled(dialog, which) }
        builder.create().show()
    }

    /**
     * Calls the checker without the trialPromptShown guard and ignores its result, so it can run
     * as often as the presenter asks.
     */
    override fun openTrialExpiredScreen() {
        lifecycleScope.launchWhenStarted {
            val currentActivity = activity
            if (currentActivity != null) {
                TrialExpiryChecker.check(
                    currentActivity, AppSettings.getInstance().insensitiveKeyValueRepository
                )
            }
        }
    }

    override fun showTwoFactorDisablingScreen() {
        lifecycleScope.launchWhenCreated {
            val intent = Intent(context, RequireTwoFactorAuthActivity::class.java)
            intent.action = "actionTwoFactorDisable"
            // Mirrors the enable flow with the disable action; the result goes through the same
            // twoFactorLauncher.
            val bundle = RequireTwoFactorAuthArgs.Builder("actionTwoFactorDisable").build().toBundle()
            bundle.putString("startDestination", "plainTwoFactorAuthDestination")
            intent.putExtras(bundle)
            launchTwoFactorScreen(intent)
        }
    }

    /**
     * Returns early if the fragment is no longer added, because requireActivity would throw, and
     * also if the activity is already finishing or destroyed; otherwise it logs out and finishes
     * the activity.
     */
    override fun logout() {
        lifecycleScope.launchWhenStarted {
            if (!isAdded) {
                return@launchWhenStarted
            }

            val activity: Activity = requireActivity()
            if (activity.isDestroyed || activity.isFinishing) {
                return@launchWhenStarted
            }

            LogoutHelper.logout(activity)
            activity.finish()
        }
    }

    /**
     * Shows a team owner's plan with renewal progress and the manager layout, or the expired state
     * with buy buttons.
     */
    fun showTeamOwnerUI(teamOwnerAccount: TeamOwnerAccount) {
        lifecycleScope.launchWhenStarted {
            hideBuyLayout()
            subscription_progress_bar.isIndeterminate = true

            textViewToday.visibility = View.GONE
            restore_subscription.visibility = View.GONE
            link_to_account.visibility = View.GONE

            hideLoadingState()

            val subscriptionNameSection = getString(
                R.string.team_subscription_name_format,
                teamOwnerAccount.teamName
            )

            subscription_progress_bar.visibility = View.VISIBLE
            manager_user_layout.visibility = View.VISIBLE
            manager_of_team_info.visibility = View.GONE

            premium_title.text = subscriptionNameSection

            if (teamOwnerAccount.timeToRenewal >= 0) {
                // The texts are chosen by override: the hours string first, then one hour, then
                // days. For example, hoursToRenewal 0 makes hoursLeft 1 and gives one hour;
                // hoursToRenewal 5 gives the hours string with 5; timeToRenewal 3 replaces either
                // with the days string.
                val hoursLeft = teamOwnerAccount.hoursToRenewal + 1
                var daysRemaining = getString(
                    R.string.hours_before_expiry,
                    teamOwnerAccount.hoursToRenewal
                )
                if (hoursLeft == 1L) {
                    daysRemaining = getString(R.string.one_hour_before_expiry)
                }
                // A timeToRenewal of 0 or 1 keeps the hour-based text; only values above 1 switch
                // to days.
                if (teamOwnerAccount.timeToRenewal > 1) {
                    daysRemaining = getString(
                        R.string.days_before_expiry,
                        teamOwnerAccount.timeToRenewal
                    )
                }

                subscription_progress_bar.max = 100

                subscription_progress_bar.progress = teamOwnerAccount.progress
                // The tint uses timeToRenewal, so an owner with 3 days left gets the red bar.
                applyTrialProgressTint(subscription_progress_bar, teamOwnerAccount.timeToRenewal)

                textViewToday.text = daysRemaining
                team_subscription_renewal_info_title.text = daysRemaining
            } else {
                // A negative timeToRenewal shows expired text in both titles and brings back the
                // buy buttons.
                textViewToday.setTextColor(-0x10000)
                textViewToday.setText(R.string.expired)
                team_subscription_renewal_info_title.setText(R.string.expired)
                hideLoadingState()
                showBuyButtons()
            }

            presenter.onUpdateViews()

            // Sync and reload are wired only when the trial prompt is off.
            if (!teamOwnerAccount.isTrialPromptEnabled) {
                sync_now_layout.isEnabled = true
                sync_now_layout.setOnClickListener { presenter.onSyncButtonClicked() }

                reload_button.isEnabled = true
                reload_button.setOnClickListener { presenter.onReloadDataButtonClicked() }
            }

            // Same one-time expiry check as showTeamMemberUI, guarded by trialPromptShown.
            if (teamOwnerAccount.timeToRenewal < 0) {
                val currentActivity = activity
                if (currentActivity != null && !trialPromptShown) {
                    trialPromptShown = TrialExpiryChecker.check(currentActivity, AppSettings.getInstance().insensitiveKeyValueRepository)
                }
            }
        }
    }

    /**
     * Any value below 4, negatives included, is red; for example 3 gives palette_red and 4 gives
     * the theme accent.
     */
    private fun applyTrialProgressTint(progressBar: ProgressBar, daysLeft: Long) {
        val errorColor = ContextCompat.getColor(requireContext(), R.color.palette_red)
        val accentColor = com.server.auditor.ssh.client.utils.ThemeUtils.getThemeAttrColor(requireContext(), R.attr.colorAccent)
        progressBar.progressTintList = if (daysLeft < 4) {
            android.content.res.ColorStateList.valueOf(errorColor)
        } else {
            android.content.res.ColorStateList.valueOf(accentColor)
        }
    }

    /**
     * Overwrites the main title with the team-trial name format; TrialAccount calls it when its
     * message is non-empty.
     */
    fun showTeamName(teamName: String) {
        lifecycleScope.launchWhenStarted {
            val subscriptionNameSection = getString(
                R.string.team_trial_subscription_name_format,
                teamName
            )
            premium_title.text = subscriptionNameSection
        }
    }

    private fun onVerifyEmailCancelled(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun onVerifyEmailConfirmed(dialog: DialogInterface, which: Int) {
        AppDependencies.getInstance().syncServiceHelper.requestVerifyEmail()
        dialog.dismiss()
    }

    /**
     * Sets the three price labels directly, without waiting for a lifecycle state.
     */
    override fun showPrices(monthlyPrice: String, yearlyPrice: String, saveTitle: String) {
        monthly_price_value_title.text = monthlyPrice
        yearly_price_value_title.text = yearlyPrice
        save_title.text = saveTitle
    }

    /**
     * Stores the ids only; each button-state method resolves them to colors when it runs.
     */
    override fun applyThemeColors(enabledColorRes: Int, disabledColorRes: Int) {
        this.enabledColorRes = enabledColorRes
        this.disabledColorRes = disabledColorRes
    }

    /**
     * Only the manager layout is hidden; the team-trial block keeps its state.
     */
    fun hideTeamUI() {
        lifecycleScope.launchWhenStarted {
            manager_user_layout.visibility = View.GONE
        }
    }

    /**
     * Hides the buy layout, which also rebinds the actions, and the restore link.
     */
    fun hideSubscribeButtons() {
        lifecycleScope.launchWhenStarted {
            hideBuyLayout()
            restore_subscription.visibility = View.GONE
        }
    }

    /**
     * Calls are queued in order, so the last call made decides whether the section ends up
     * visible.
     */
    fun updateSubscriptionInfoSectionVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenCreated {
            subscription_info_layout.isVisible = isVisible
        }
    }

    /**
     * Runs in a created-state coroutine, and showSuccessSnackBar starts a second one that shows
     * the message.
     */
    fun showSuccessfullyChangedEmail() {
        lifecycleScope.launchWhenCreated {
            showSuccessSnackBar(getString(R.string.email_changed_successfully))
        }
    }

    private fun launchTwoFactorScreen(intent: Intent) {
        twoFactorLauncher.launch(intent)
    }

    fun showTwoFactorDisabledSuccessfullyMessage() {
        lifecycleScope.launchWhenCreated {
            showToast(getString(R.string.two_factor_auth_disabled_successfully))
        }
    }

    fun showTwoFactorEnabledSuccessfullyMessage() {
        lifecycleScope.launchWhenCreated {
            showToast(getString(R.string.two_factor_auth_enabled_successfully))
        }
    }

    /**
     * Runs immediately and shows nothing when the view is gone.
     */
    fun showSubscriptionRestoredSnackbar() {
        view?.let {
            SnackbarHelper
                .makeWithMessage(
                    requireContext(), it,
                    requireActivity().getString(R.string.subscription_restored_message),
                    Snackbar.LENGTH_LONG
                )
                .show()
        }
    }

    /**
     * Hides the buy layout and shows the premium section. If the trial prompt is on, the buy
     * layout stays hidden and sync and reload are left alone. If it is off, the buy buttons and
     * sync controls are set up. Renewal text and progress then come from updateSubscriptionInfo.
     */
    fun showPremiumUI(premiumAccount: PremiumAccount) {
        lifecycleScope.launchWhenCreated {
            hideBuyLayout()
            subscription_progress_bar.visibility = View.VISIBLE
            manager_of_team_info.visibility = View.GONE

            hideLoadingState()

            textViewToday.visibility = View.VISIBLE
            restore_subscription.visibility = View.VISIBLE
            link_to_account.visibility = View.VISIBLE

            premium_title.setText(R.string.premium_subscription_section_title)

            if (premiumAccount.isTrialPromptEnabled) {
                hideBuyLayout()
            } else {
                showBuyButtons()
                refreshSyncButtons()
                sync_now_layout.isEnabled = true
                sync_now_layout.setOnClickListener { presenter.onSyncButtonClicked() }
                reload_button.isEnabled = true
                reload_button.setOnClickListener { presenter.onReloadDataButtonClicked() }
            }

            updateSubscriptionInfo(
                premiumAccount.daysLeft,
                premiumAccount.hoursLeft,
                premiumAccount.minutesLeft,
                premiumAccount.progress
            )


            setPurchaseEnabled(true)

            presenter.onUpdateViews()
        }
    }

    private fun onNoOpResult(result: ActivityResult) {
        // Nothing to do with the result
    }

    /**
     * Only RESULT_OK shows a message.
     */
    private fun onEmailChangeResult(result: ActivityResult) {
        when(result.resultCode) {
            Activity.RESULT_OK -> showSuccessfullyChangedEmail()

            Activity.RESULT_CANCELED -> {
                // ignore
            }
        }
    }

    /**
     * SSO accounts get passphrase wording, all others password wording.
     */
    fun showSuccessfullyChangedPassword() {
        lifecycleScope.launchWhenCreated {
            showSuccessSnackBar(
                if (ssoRepository.isSSOConnected()) {
                    getString(R.string.passphrase_changed_successfully)
                } else {
                    getString(R.string.password_changed_successfully)
                }
            )
        }
    }

    private fun onPasswordChangeResult(result: ActivityResult) {
        when(result.resultCode) {
            Activity.RESULT_OK -> showSuccessfullyChangedPassword()

            Activity.RESULT_CANCELED -> {
                // ignore
            }
        }
    }

    /**
     * Shows the trial section with buy buttons always offered, then fills renewal text and
     * progress through updateSubscriptionInfo; sync and reload are wired only when the trial
     * prompt is off.
     */
    fun showTrialUI(
        isTrialPromptEnabled: Boolean,
        daysLeft: Long,
        hoursLeft: Long,
        minutesLeft: Long,
        progress: Int
    ) {
        lifecycleScope.launchWhenStarted {
            subscription_progress_bar.visibility = View.VISIBLE
            manager_of_team_info.visibility = View.GONE

            hideLoadingState()

            textViewToday.visibility = View.VISIBLE
            restore_subscription.visibility = View.VISIBLE
            link_to_account.visibility = View.VISIBLE

            premium_title.setText(R.string.premium_trial_section_title)

            showBuyButtons()

            updateSubscriptionInfo(
                daysLeft,
                hoursLeft,
                minutesLeft,
                progress,
            )

            setPurchaseEnabled(true)

            presenter.onUpdateViews()

            if (!isTrialPromptEnabled) {
                sync_now_layout.isEnabled = true
                sync_now_layout.setOnClickListener { presenter.onSyncButtonClicked() }

                reload_button.isEnabled = true
                reload_button.setOnClickListener { presenter.onReloadDataButtonClicked() }
            }
        }
    }

    /**
     * A null sync state is passed to the presenter as false.
     */
    private fun updateSyncStatusTitle(syncState: Boolean?) {
        presenter.updateSyncStatusForTitle(syncState ?: false)
    }

    /**
     * Uses viewLifecycleOwner, which throws IllegalStateException if no view exists, so this must
     * only run while the view is alive.
     */
    private fun observeSyncState() {
        AppSettings.getInstance().syncState.observe(viewLifecycleOwner, syncStateObserver)
    }

    /**
     * Called once per view from onViewCreated, tied to that view's lifecycle.
     */
    private fun observeUserAccount() {
        presenter.userAccountData.observe(viewLifecycleOwner, userAccountObserver)
    }

    companion object
}
