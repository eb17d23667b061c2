/*
 * Runs an onboarding welcome screen with a three-page slide carousel and buttons to log in, sign
 * up, continue without an account and, in one layout, sign in with Google or Apple. In onCreate a
 * remote-config string sets layoutVariant, which decides which of two view bindings is inflated
 * and which one every later view method reads. A Moxy presenter drives the screen: clicks, page
 * changes, back presses and social sign-in callbacks go to it, and it calls back the view methods
 * here. Those methods wrap their work in lifecycleScope so it waits until the fragment is started.
 * Login and registration run in LoginActivity, and a logged-in result is passed back so the host
 * activity can finish with that data.
 */
package com.server.auditor.ssh.client.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDispatcher
import com.server.auditor.ssh.client.binding.WelcomeScreenLayoutBinding
import com.server.auditor.ssh.client.binding.WelcomeScreenLayoutNoSocialBinding
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.fragments.sso.SingleSignOnSignInArgs
import com.server.auditor.ssh.client.fragments.sso.SsoSignUpArgs
import com.server.auditor.ssh.client.navigation.auth.LoginNavArgs
import com.server.auditor.ssh.client.navigation.auth.RegistrationNavArgs
import com.server.auditor.ssh.client.presenters.welcome.WelcomeScreenPresenter
import com.server.auditor.ssh.client.auth.SocialSignInManager
import com.server.auditor.ssh.client.signin.view.SignInView
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.mergeissue.ProgressDialogBuilder
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Acts as the presenter's SignInView and as the callback target of SocialSignInManager, so it both
 * receives commands and reports sign-in outcomes upward.
 */
class WelcomeScreen : MvpAppCompatFragment(), SignInView, SocialSignInManager.SignInCallback {

    companion object {
        /**
         * Position i in the carousel shows page type slideTypes[i], and the same value is its
         * stable id; a new page needs an entry here and a branch in onCreateViewHolder, or that
         * method throws.
         */
        private val slideTypes = arrayOf(0, 1, 2)
    }
    private val presenter by moxyPresenter { WelcomeScreenPresenter() }

    /**
     * Only the binding matching layoutVariant is inflated in onCreateView; the other stays null
     * for the fragment's life.
     */
    private var _bindingA: WelcomeScreenLayoutBinding? = null
    private var _bindingB: WelcomeScreenLayoutNoSocialBinding? = null

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment is created. Only the two logged-in result codes lead to finishing; any
     * other code, such as the user backing out of LoginActivity, is ignored and the welcome screen
     * stays.
     */
    private val signInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == LoginActivity.resultLogined
            || result.resultCode == LoginActivity.resultTrialLogined
        ) {
            presenter.finishByRequest(result.data)
        }
    }

    private var progressDialog: ProgressDialogBuilder? = null

    private var socialSignInManager: SocialSignInManager? = null

    private var googleSignInClient: GoogleSignInClient? = null

    /**
     * 0 means the layout with social buttons and 1 the layout without; onCreate sets it before
     * onCreateView reads it.
     */
    private var layoutVariant: Int = 0

    /**
     * Every result, including a cancelled one with null data, is handed to the presenter, which
     * decides what to do with it.
     */
    private val googleSignInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        presenter.onSignOnWithGoogleDataReceived(result.data)
    }

    /**
     * Throws if read before onCreateView or while variant 1 is active, so calls must first check
     * isFirstLayoutVariant.
     */
    private val bindingA: WelcomeScreenLayoutBinding
        get() = _bindingA ?: throw IllegalStateException()

    private val bindingB: WelcomeScreenLayoutNoSocialBinding
        get() = _bindingB ?: throw IllegalStateException()

    class SlideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Stable ids equal the slide type, so each page keeps one id across data changes.
     */
    class SlideAdapter : RecyclerView.Adapter<SlideViewHolder>() {
        init {
            setHasStableIds(true)
        }

        // The view type comes from getItemViewType, so the value 1 for position 1 inflates the
        // easy-import slide.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
            0 -> SlideViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.welcome_slide_termius_landing_layout,
                    parent,
                    false
                )
            )
            1 -> SlideViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.welcome_slide_easy_import_layout,
                    parent,
                    false
                )
            )
            2 -> SlideViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.welcome_slide_secure_sync_layout,
                    parent,
                    false
                )
            )
            else -> throw IllegalArgumentException("Unexpected view type")
        }

        override fun getItemCount() = slideTypes.size

        override fun getItemId(position: Int) = slideTypes[position].toLong()

        override fun getItemViewType(position: Int): Int {
            return slideTypes[position]
        }

        // Slides are static layouts, nothing to bind
        override fun onBindViewHolder(holder: SlideViewHolder, position: Int) = Unit
    }

    /**
     * An offscreenPageLimit of 3 keeps all three slides built, and turning off clipping lets
     * neighbouring pages draw outside the pager's bounds. Every page the user settles on is
     * reported to the presenter, which may call selectSlide in return.
     */
    private fun setupPager(pager: ViewPager2, adapter: SlideAdapter) {
        with(pager) {
            this.adapter = adapter
            offscreenPageLimit = 3
            setCurrentItem(0, false)
            clipChildren = false
            clipToPadding = false
            this.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    presenter.onSlideSelected(position)
                }
            })
        }


    }

    /**
     * Picks the pager from whichever binding is live; both variants get the same adapter setup.
     */
    private fun bindCarousel() {
        val adapter = SlideAdapter()
        if (isFirstLayoutVariant()) {
            val carouselPager = bindingA.welcomeCarouselPager
            setupPager(carouselPager, adapter)
        } else {
            val carouselPager = bindingB.welcomeCarouselPager
            setupPager(carouselPager, adapter)
        }
    }

    private fun isFirstLayoutVariant() : Boolean {
        return layoutVariant == 0
    }
    /**
     * Only the no-social layout changes this text, using a tablet-specific string when the
     * isTablet resource is true.
     */
    private fun updateCreateAccountButton() {
        if (!isFirstLayoutVariant()) {
            val createAccountButtonTextId = if (resources.getBoolean(R.bool.isTablet)) {
                R.string.welcome_create_a_free_account_button_tablet
            } else {
                R.string.welcome_create_a_free_account_button
            }

            bindingB.createAccountButton.text = getString(createAccountButtonTextId)
        }
    }

    /**
     * Reports to analytics whether the social-button layout is in use, so events can be split by
     * variant.
     */
    private fun saveLayoutVariant() {
        AnalyticsTracker.getInstance().setFirstLayoutVariant(layoutVariant == 0)
    }


    /**
     * The tablet or phone wording is chosen only for the no-social layout; the social layout
     * always gets the continue-without-account text.
     */
    override fun changeLearnMoreToContinue() {
        lifecycleScope.launchWhenStarted {
            if (isFirstLayoutVariant()) {
                bindingA.learnMoreRegistrationButton.setText(R.string.welcome_carousel_continue_without_account)
            } else {
                bindingB.learnMoreRegistrationButton.setText(
                    if (resources.getBoolean(R.bool.isTablet)) {
                        R.string.welcome_tablet_only
                    } else {
                        R.string.welcome_mobile_only
                    }
                )
            }
        }
    }

    /**
     * Wires the buttons, then builds the social sign-in manager and signs both it and the Google
     * client out so each session starts signed out. Google and Apple buttons are wired only for
     * variant 0, though the manager is created in both. The progress dialog, button text and
     * carousel are set up last.
     */
    override fun initViews() {

        lifecycleScope.launchWhenStarted {
            if (isFirstLayoutVariant()) {
                bindingA.learnMoreRegistrationButton.setOnClickListener { presenter.onNeutralButtonPressed() }
                bindingA.createAccountButton.setOnClickListener { presenter.onCreateAccountPressed() }
                bindingA.loginButton.setOnClickListener { presenter.onLoginPressed() }
                bindingA.signInWithAppleButton.setOnClickListener { presenter.onSignInWithApplePressed() }
                bindingA.signInWithGoogleButton.setOnClickListener { presenter.onSignInWithGooglePressed() }
            } else {
                bindingB.learnMoreRegistrationButton.setOnClickListener { presenter.onNeutralButtonPressed() }
                bindingB.createAccountButton.setOnClickListener { presenter.onCreateAccountPressed() }
                bindingB.loginButton.setOnClickListener { presenter.onLoginPressed() }
            }


            socialSignInManager = SocialSignInManager(requireActivity(), this@WelcomeScreen)
            socialSignInManager?.signOut()
            googleSignInClient = socialSignInManager?.googleSignInClient
            googleSignInClient?.signOut()

            progressDialog = ProgressDialogBuilder(getString(R.string.progressdialog_login))
            updateCreateAccountButton()
            bindCarousel()
        }
    }

    override fun performFirebaseAuthManagerSignOut() {
        lifecycleScope.launchWhenStarted {
            socialSignInManager?.signOut()
        }
    }

    /**
     * If initViews has not yet created the client, nothing is launched.
     */
    override fun authenticateWithGoogle() {
        lifecycleScope.launchWhenStarted {
            googleSignInClient?.let {
                googleSignInLauncher.launch(it.signInIntent)
            }
        }
    }

    override fun authenticateWithApple() {
        lifecycleScope.launchWhenStarted {
            socialSignInManager?.signIn()
        }
    }

    /**
     * Does nothing if initViews has not yet built the dialog.
     */
    override fun updateProgressDialogVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenStarted {
            if (isVisible) {
                progressDialog?.show(requireActivity())
            } else {
                progressDialog?.dismiss()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle so it is removed when the fragment is destroyed; while
        // enabled, back presses go to the presenter instead of the default handling.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) { presenter.onBackPressed() }
        onBackPressedCallback.isEnabled = true
    }
    /**
     * The callbacks below only forward to the presenter: credentials and error messages go to the
     * Google handlers, token-and-email and failure go to the Apple handlers.
     */
    override fun onNetworkError() {
        presenter.onFirebaseNetworkErrorOccurred()
    }


    override fun onCredentialsReady(token: String, email: String) {
        presenter.onGoogleAuthSuccess(token, email)
    }

    override fun onErrorMessage(error: String) {
        presenter.onGoogleAuthFailed(error)
    }

    override fun onTokenAndEmail(token: String, email: String) {
        presenter.onAppleAuthSuccess(token, email)
    }

    override fun onFailure(error: String) {
        presenter.onAppleAuthFailed(error)
    }

    override fun onUserCancelled() {
        presenter.onFirebaseAuthCanceled()
    }

    override fun onAlreadyInProgress(message: String) {
        presenter.onFirebaseAuthWarning(message)
    }

    /**
     * The intent from googleSignInLauncher makes a round trip through the presenter before it
     * reaches the manager here.
     */
    override fun startGoogleSignOnProcess(signInIntent: Intent?) {
        lifecycleScope.launchWhenStarted {
            socialSignInManager?.handleSignInResult(signInIntent)
        }
    }

    /**
     * Returns the login result data to whoever started the host activity, under RESULT_OK; skipped
     * if the fragment is detached.
     */
    override fun finishByRequest(result: Intent?) {
        lifecycleScope.launchWhenStarted {
            activity?.let {
                it.setResult(Activity.RESULT_OK, result)
                it.finish()
            }
        }
    }

    override fun finishWithCancel() {
        lifecycleScope.launchWhenStarted {
            activity?.setResult(Activity.RESULT_CANCELED)
            activity?.finish()
        }
    }

    /**
     * Uses result code 2, which differs from both RESULT_OK (-1) and RESULT_CANCELED (0), so the
     * caller can tell this outcome apart.
     */
    override fun finishNotInitiated() {
        lifecycleScope.launchWhenStarted {
            activity?.setResult(2)
            activity?.finish()
        }
    }

    /**
     * The intent action picks the flow inside LoginActivity, and the nav args tag the request as
     * coming from the welcome screen.
     */
    override fun showLoginScreen() {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(requireActivity(), LoginActivity::class.java).apply {
                action = "loginFlowAction"
                putExtra("extraTheme", getDefaultThemeId())

                val args = LoginNavArgs.Builder()
                    .setFeatureType(OnboardingActivity.REQUEST_FEATURE_WELCOME_SCREEN)
                    .build()
                putExtras(args.toBundle())
            }
            signInLauncher.launch(intent)
        }
    }

    /**
     * Same launch as login but with the registration action and a request for a trial account.
     */
    override fun showSignUpScreen() {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(requireActivity(), LoginActivity::class.java).apply {
                action = "registrationFlowAction"
                putExtra("extraTheme", getDefaultThemeId())

                val args = RegistrationNavArgs.Builder()
                    .setFeatureType(OnboardingActivity.REQUEST_FEATURE_WELCOME_SCREEN)
                    .setNeedTrialAccount(true)
                    .build()

                putExtras(args.toBundle())
            }
            signInLauncher.launch(intent)
        }
    }

    override fun showSsoSignUpScreen(token: String, email: String, authMethod: Int) {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(requireActivity(), LoginActivity::class.java).apply {
                action = "singleSignOnFlowAction"
                putExtra("extraTheme", getDefaultThemeId())
                // The sign-up and sign-in screens share one action and differ only in this start
                // destination value (0 here, 1 in showSsoSignInScreen).
                putExtra("navigationStartDestination", 0)

                // Email comes before token here, while this method receives token first.
                val args = SsoSignUpArgs.Builder(email, token, authMethod, OnboardingActivity.REQUEST_FEATURE_WELCOME_SCREEN)
                    .build()

                putExtras(args.toBundle())
            }
            signInLauncher.launch(intent)
        }
    }

    /**
     * Starts on destination 1 of the single sign-on flow; isLinking is forwarded in the args for
     * that screen.
     */
    override fun showSsoSignInScreen(token: String, email: String, authMethod: Int, isLinking: Boolean) {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(requireActivity(), LoginActivity::class.java).apply {
                action = "singleSignOnFlowAction"
                putExtra("extraTheme", getDefaultThemeId())
                putExtra("navigationStartDestination", 1)

                val args = SingleSignOnSignInArgs.Builder(email, token, authMethod)
                    .setIsLinkingKey(isLinking)
                    .build()

                putExtras(args.toBundle())
            }
            signInLauncher.launch(intent)
        }
    }

    /**
     * Anchors the snackbar to the root layout of whichever binding is live.
     */
    override fun showInfoSnackBar(message: String) {
        lifecycleScope.launchWhenStarted {
            val view = if (isFirstLayoutVariant()) {
                bindingA.rootLayout
            } else {
                bindingB.rootLayout
            }

            val snackbar = SnackbarHelper.createSnackbar(requireActivity(), view, message, Snackbar.LENGTH_LONG)
            snackbar.show()
        }
    }

    /**
     * Waits for the resumed state rather than started, and animates the move to the new page.
     */
    override fun selectSlide(position: Int) {
        lifecycleScope.launchWhenResumed {
            if (isFirstLayoutVariant()) {
                bindingA.welcomeCarouselPager.setCurrentItem(position, true)
            } else {
                bindingB.welcomeCarouselPager.setCurrentItem(position, true)
            }
        }
    }

    override fun performGoogleClientSignOut() {
        lifecycleScope.launchWhenStarted {
            googleSignInClient?.signOut()
        }
    }

    /**
     * A missing remote config, or any value other than the two known strings, falls back to 0; for
     * example "no_social_buttons" gives 1. The variant is fixed here, before any view is built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val variant = AppDispatcher.getRemoteConfig()?.getString("welcome_screen_android")
        layoutVariant = when (variant) {
            "with_social_buttons" -> 0
            "no_social_buttons" -> 1
            else -> 0
        }

        saveLayoutVariant()
    }

    /**
     * Inflates only the binding for the chosen variant; every later binding access relies on this
     * match.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return if (isFirstLayoutVariant()) {
            _bindingA = WelcomeScreenLayoutBinding.inflate(layoutInflater)
            bindingA.root
        } else {
            _bindingB = WelcomeScreenLayoutNoSocialBinding.inflate(layoutInflater)
            bindingB.root
        }
    }

    /**
     * The constant sent as extraTheme to every LoginActivity launch.
     */
    private fun getDefaultThemeId() = 1
}
