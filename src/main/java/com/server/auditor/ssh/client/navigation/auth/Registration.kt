/*
 * Runs the sign-up screen as a passive Moxy view. Typing and taps go to a RegistrationPresenter
 * built from the navigation arguments, and the presenter calls back through the SignUpView methods
 * to change fields, dialogs, snackbars and navigation. Nearly every callback is wrapped in a
 * lifecycleScope coroutine, so it waits for the fragment to reach at least CREATED (STARTED in two
 * places) before touching views. The progress-dialog callbacks use the builder assigned by
 * initView, and the Google and Apple calls do nothing until initSSO has created the sign-in
 * manager. Outside results return through the Google activity-result launcher, the reCAPTCHA task
 * listeners and a Boolean left in this back-stack entry's saved state.
 */
package com.server.auditor.ssh.client.navigation.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.NavGraph
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.nulabinc.zxcvbn.Strength
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.auth.SignUpView
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.fragments.sso.SingleSignOnSignInArgs
import com.server.auditor.ssh.client.fragments.sso.SsoSignUpArgs
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.SpannableUtilsKt
import com.server.auditor.ssh.client.presenters.auth.RegistrationPresenter
import com.server.auditor.ssh.client.auth.SocialSignInManager
import com.server.auditor.ssh.client.utils.EmailValidator
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.utils.formatAsMmSs
import com.server.auditor.ssh.client.utils.mergeissue.ErrorDialogBuilder
import com.server.auditor.ssh.client.utils.mergeissue.ProgressDialogBuilder
import com.server.auditor.ssh.client.widget.PasswordStrengthBar
import com.server.auditor.ssh.client.widget.validation.FieldValidator
import com.crystalnix.terminal.utils.logging.ExceptionLogger
import moxy.MvpAppCompatFragment
import moxy.ktx.MoxyKtxDelegate
import java.util.Arrays
import java.util.Locale

/**
 * Implements SignUpView. The presenter decides what to show and where to go, and this fragment
 * only applies those decisions to its views and forwards user events back to the presenter.
 */
class Registration : MvpAppCompatFragment(R.layout.registration_fragment), SignUpView {

    /**
     * The navArgs delegate reads the fragment's arguments lazily, on first access. The presenter
     * factory below is its first user.
     */
    private val args: RegistrationNavArgs by navArgs()

    /**
     * The factory lambda builds the presenter from the feature type, email and trial flag passed
     * in the navigation arguments. The tag string keys this presenter within mvpDelegate, so a
     * recreated fragment with the same tag is matched to it rather than to a fresh instance.
     */
    private val presenterDelegate = MoxyKtxDelegate(mvpDelegate,
        RegistrationPresenter::class.java.name + ".presenter") {
        RegistrationPresenter(
            args.featureType,
            args.email,
            args.needTrialAccount
        )
    }
    private val presenter: RegistrationPresenter by presenterDelegate

    /**
     * Registration happens in a property initializer because the AndroidX activity-result API
     * requires launchers to be registered before the fragment is created. The raw result Intent
     * goes straight to the presenter; startGoogleSignOnProcess is the view method that later hands
     * such data to the sign-in manager.
     */
    private val googleSignInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            presenter.onSignOnWithGoogleDataReceived(result.data)
        }
    /**
     * Both validators wrap the email and password fields. They are assigned only in
     * initValidationManagers, so the register button's checks depend on initView having run.
     */
    private lateinit var emailValidationManager: FieldValidator
    private lateinit var passwordValidationManager: FieldValidator
    /**
     * Stays null until initSSO runs. The Apple, Google and sign-out callbacks use safe calls, so
     * before that they silently do nothing.
     */
    private var authManager: SocialSignInManager? = null
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Assigned only in initProgressDialog. showProgressDialog and hideProgressDialog read it
     * without an initialization check, unlike onDestroy.
     */
    private lateinit var progressDialogBuilder: ProgressDialogBuilder
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is tied to this fragment's lifecycle, and it sends the system back gesture
        // to the presenter instead of letting the dispatcher pop the back stack directly. The
        // presenter then decides, for example by calling navigateUp.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        clearSecureFlag()
        // The isInitialized check is needed because the builder exists only once initView has run.
        // A fragment destroyed before that would otherwise throw here.
        if (::progressDialogBuilder.isInitialized && progressDialogBuilder.isShowing()) {
            progressDialogBuilder.dismiss()
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is bound to viewLifecycleOwner, so it is re-attached each time the view is
        // recreated and stops when the view is destroyed.
        val navEntry: NavBackStackEntry? = findNavController().currentBackStackEntry
        navEntry?.let {
            // Result delivered back from the trial setup request screen
            navEntry.savedStateHandle
                .getLiveData<Boolean>(TRIAL_SETUP_REQUEST_RESULT_KEY)
                .observe(viewLifecycleOwner) { isSyncEnabled: Boolean ->
                    presenter.onTrialSetupRequestFinished(isSyncEnabled)
                    // The key is removed after handling so the result is consumed once. Otherwise
                    // the stored value would be delivered again when the view is recreated, and
                    // the presenter would receive a duplicate onTrialSetupRequestFinished.
                    navEntry.savedStateHandle
                        .remove<Boolean>(TRIAL_SETUP_REQUEST_RESULT_KEY)
                }
        }
    }

    override fun initView() {
        // Called by the presenter rather than from a lifecycle method. The coroutine waits until
        // the fragment is at least CREATED before the setup steps run.
        lifecycleScope.launchWhenCreated {
            initViewComponents()
        }
    }

    private fun initViewComponents() {
        // Order matters only in part. The secure flag is set before anything is drawn, the
        // validators exist before the register button can use them, and the progress dialog is
        // created last; no listener fires during this setup.
        applySecureFlag()
        setupActionBar()
        initValidationManagers()
        setupViews()
        setupSocialButtons()
        showAlreadyHaveAccount()
        setupPasswordRequirementNote()
        initPasswordStrengthView()
        initProgressDialog()
    }

    override fun updatePasswordStrengthScore(strength: Strength) {
        lifecycleScope.launchWhenCreated {
            setPasswordStrength(strength)
        }
    }

    /**
     * Builds the dialog on the current activity. If the fragment is detached (activity is null),
     * nothing is shown.
     */
    override fun showExistingAccountDialog() {
        lifecycleScope.launchWhenCreated {
            val activity: Activity? = activity
            if (activity != null) {
                AlertDialog.Builder(activity)
                    .apply {
                        setTitle(R.string.existing_account)
                        setMessage(R.string.existing_account_dialog_text)
                        // Only the positive button notifies the presenter. Cancel just closes the
                        // dialog, so the presenter is never told the user declined.
                        setPositiveButton(resources.getText(R.string.ok)) { _: DialogInterface?, _: Int ->
                            presenter.onAcceptExistingAccountDialog()
                        }
                        // The label is uppercased with Locale.ENGLISH so the result does not
                        // depend on the device locale's casing rules, such as the Turkish dotted
                        // and dotless i.
                        val cancelString = resources.getText(R.string.cancel).toString().uppercase(
                            Locale.ENGLISH)
                        setNegativeButton(cancelString) { dialog, _ ->
                            dialog.cancel()
                        }
                    }.create().apply {
                        // The button colors are set in the show listener because an AlertDialog's
                        // buttons are only available from getButton once the dialog has been
                        // created and shown.
                        setOnShowListener {
                            val alertDialog = this
                            val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            positiveButton.setTextColor(ThemeUtils.getColorFromAttr(activity, R.attr.colorAccent))
                            val negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                            negativeButton.setTextColor(
                                ContextCompat.getColor(activity, R.color.palette_black_3))
                        }
                    }.show()
            }
        }
    }

    override fun updateEmailField(email: String) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<MaterialEditText>(R.id.editTextLogin).setText(email)
        }
    }

    /**
     * A reCAPTCHA problem is shown as the same generic unexpected-error snackbar. The user sees no
     * captcha-specific message.
     */
    override fun showReCaptchaError() {
        lifecycleScope.launchWhenCreated {
            showErrorSnackBar(getString(R.string.login_registration_unexpected_error))
        }
    }

    /**
     * Makes the second suggestion visible through a separately launched coroutine, then updates
     * its text.
     */
    override fun setSecondSuggestion(suggestion: String) {
        lifecycleScope.launchWhenCreated {
            updateSecondSuggestionVisibility(true)

            val suggestion2TextView = requireView().findViewById<AppCompatTextView>(R.id.password_strength_suggestion2)
            val currentText = suggestion2TextView.text.toString()

            // The text is reassigned only when it differs. A presenter that repeats the same
            // suggestion on every keystroke then causes no needless text reset or relayout.
            if (currentText != suggestion) {
                suggestion2TextView.text = suggestion
            }
        }
    }

    /**
     * Unlike most callbacks here, this one runs immediately without a lifecycle wait. It rewrites
     * the start destination of the nested single sign-on graph so that entering the flow lands on
     * the sign-in screen, then navigates by action id with the sign-in arguments. The graph object
     * keeps that start destination until showSingleSignOnSignUpScreen changes it again.
     */
    override fun showSingleSignOnSignInScreen(email: String, firebaseToken: String, authMethod: Int, ssoFlow: Boolean) {
        val navController: NavController = findNavController()
        val singleSignOnFlow = navController.graph.findNode(R.id.single_sign_on_flow)
        if (singleSignOnFlow is NavGraph) {
            singleSignOnFlow.setStartDestination(R.id.singleSignOnSignIn)
        }
        val actionSignIn = RegistrationDirections.actionRegistrationToSingleSignOnFlow()
        val singleSignInArgs = SingleSignOnSignInArgs.Builder(email, firebaseToken, authMethod)
            .build()
        val bundle: Bundle = singleSignInArgs.toBundle()
        navController.navigate(actionSignIn.actionId, bundle)
    }

    override fun openPasswordRequirementLink() {
        lifecycleScope.launchWhenCreated {
            learnMoreAboutEncryption()
        }
    }

    /**
     * Opens the encryption link in any app that can view it, and shows the link in a dialog when
     * nothing can.
     */
    private fun learnMoreAboutEncryption() {
        val uri = getString(R.string.learn_more_about_encryption_link)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(uri)
        }
        // Falls back to the dialog in two ways. If the activity is null, or its packageManager is
        // null, the inner let yields null and the elvis branch runs. When a package manager
        // exists, the if yields Unit from either branch, which is non-null, so the elvis branch is
        // skipped.
        activity?.let { activity ->
            activity.packageManager?.let { pm ->
                if (intent.resolveActivity(pm) != null) {
                    startActivity(intent)
                } else {
                    showBrowserErrorDialog(uri)
                }
            }
        } ?: showBrowserErrorDialog(uri)
    }

    /**
     * Puts the raw link in the message so the user can still open it by hand.
     */
    private fun showBrowserErrorDialog(link: String) {
        AlertDialog.Builder(context)
            .setTitle(R.string.message_could_not_open_browser)
            .setMessage(link)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    override fun showEmailFieldError(message: String) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<MaterialEditText>(R.id.editTextLogin).error = message
        }
    }

    /**
     * Sign-in with Apple is started entirely by the sign-in manager. If initSSO has not run,
     * authManager is null and nothing happens.
     */
    override fun tryToAuthenticateWithApple() {
        lifecycleScope.launchWhenCreated {
            authManager?.signIn()
        }
    }

    override fun openHowDoWeKnowLink() {
        // Waits for STARTED rather than CREATED, so the browser is launched only while the
        // fragment is visible.
        lifecycleScope.launchWhenStarted {
            val howWeCheckPasswords = getString(R.string.how_we_check_passwords)
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(howWeCheckPasswords)
            }
            // resolveActivity returns null when no installed app handles the link. In that case
            // the address is shown in a dialog instead of startActivity being called, since
            // startActivity would throw without a handler.
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
            } else {
                val builder = AlertDialog.Builder(requireActivity())
                builder.setTitle(R.string.message_could_not_open_browser)
                    .setMessage(howWeCheckPasswords)
                    .setPositiveButton(android.R.string.ok, null).show()
            }
        }
    }

    /**
     * The visibility setters follow one pattern: true maps to VISIBLE and false to GONE. GONE also
     * removes the view from layout, so surrounding views shift.
     */
    override fun updateSecondSuggestionVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<View>(R.id.password_strength_suggestion2).visibility =
                if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun updatePasswordWarningVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<View>(R.id.password_strength_warning).visibility =
                if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The presenter owns the rule for when registration is allowed. The keyboard Done handler in
     * setupPasswordEditorAction reads this same enabled state before clicking.
     */
    override fun updateRegisterButtonEnabling(isEnabled: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<MaterialButton>(R.id.login_button).isEnabled = isEnabled
        }
    }

    /**
     * Creates the sign-in manager with the presenter as its callback, then signs out of both the
     * manager and its Google client. Each attempt therefore starts without a cached account, and
     * the Google chooser is shown again instead of reusing the last account.
     */
    override fun initSSO() {
        lifecycleScope.launchWhenCreated {
            authManager = SocialSignInManager(requireActivity(), presenter)
            authManager?.signOut()
            googleSignInClient = authManager?.getGoogleSignInClient()
            googleSignInClient?.signOut()
        }
    }

    /**
     * The trial setup screen reports back through TRIAL_SETUP_REQUEST_RESULT_KEY, which
     * onViewCreated observes on this entry's saved state.
     */
    override fun showSyncKeysAndIdentitiesScreen() {
        lifecycleScope.launchWhenCreated {
            openTrialSetupRequest()
        }
    }

    private fun openTrialSetupRequest() {
        val actionTrialSetupRequest =
            RegistrationDirections.actionRegistrationToTrialSetupRequest()
        findNavController().navigate(actionTrialSetupRequest)
    }

    /**
     * Launches Google's sign-in Intent through the launcher registered above. If initSSO has not
     * created the client yet, nothing is launched.
     */
    override fun tryToAuthenticateWithGoogle() {
        lifecycleScope.launchWhenCreated {
            googleSignInClient?.let {
                val signInIntent = it.signInIntent
                googleSignInLauncher.launch(signInIntent)
            }
        }
    }

    override fun makeGoogleClientSignedOut() {
        lifecycleScope.launchWhenCreated {
            googleSignInClient?.signOut()
        }
    }

    override fun updateHibpCheckingProgressVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<View>(R.id.hibp_checking_progress).visibility =
                if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun setFirstSuggestion(suggestion: String) {
        lifecycleScope.launchWhenCreated {
            setFirstSuggestionText(suggestion)
        }
    }

    /**
     * Calls the public visibility method, which launches its own coroutine, then reads and updates
     * the first suggestion view directly.
     */
    private fun setFirstSuggestionText(suggestion: String) {
        updateFirstSuggestionVisibility(true)

        val suggestion1TextView = requireView().findViewById<AppCompatTextView>(R.id.password_strength_suggestion1)
        val currentText = suggestion1TextView.text.toString()

        if (currentText != suggestion) {
            suggestion1TextView.text = suggestion
        }
    }

    override fun showNetworkError() {
        lifecycleScope.launchWhenCreated {
            showErrorSnackBar(getString(R.string.toast_internet_available))
        }
    }

    override fun updateFirstSuggestionVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<View>(R.id.password_strength_suggestion1).visibility =
                if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * popBackStack returns false when this is the last destination in the graph. In that case the
     * whole activity finishes with RESULT_CANCELED instead.
     */
    override fun navigateUp() {
        lifecycleScope.launchWhenCreated {
            val navController = findNavController()
            if (!navController.popBackStack()) {
                finishWithoutResult()
            }
        }
    }

    override fun updateHibpButtonVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<View>(R.id.check_password_hibp_events).visibility =
                if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The unexpected-error text is shown as an error on the email field, not as a snackbar.
     */
    override fun showUnexpectedError() {
        lifecycleScope.launchWhenCreated {
            showEmailFieldError(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun showProgressDialog() {
        lifecycleScope.launchWhenCreated {
            // The isShowing check keeps repeated calls from stacking a second progress dialog over
            // the first.
            if (!progressDialogBuilder.isShowing()) {
                progressDialogBuilder.show(context)
            }
        }
    }

    override fun hideProgressDialog() {
        // Uses STARTED, unlike showProgressDialog, so a dismissal requested while the fragment is
        // only CREATED waits until it is started again.
        lifecycleScope.launchWhenStarted {
            if (progressDialogBuilder.isShowing()) {
                progressDialogBuilder.dismiss()
            }
        }
    }

    /**
     * popUpTo on the current destination with inclusive set to true removes this registration
     * screen from the back stack, so pressing back on the login screen does not return here. The
     * non-null assertion requires a current destination.
     */
    override fun showLoginScreen(email: String, featureTypeValue: Int) {
        lifecycleScope.launchWhenCreated {
            findNavController().apply {
                val navAction = RegistrationDirections.actionRegistrationToLogin()
                    .setEmail(email)
                    .setFeatureType(featureTypeValue)

                val navOptions = NavOptions.Builder()
                    .setPopUpTo(currentDestination!!.id, true)
                    .build()

                navigate(navAction, navOptions)
            }
        }
    }

    /**
     * Sets the result on the host activity and finishes it, ending the whole authentication flow
     * rather than only this fragment.
     */
    override fun finishWithResult(resultCode: Int) {
        lifecycleScope.launchWhenCreated {
            val activity: Activity = requireActivity()
            activity.setResult(resultCode)
            activity.finish()
        }
    }

    private fun finishWithoutResult() {
        finishWithResult(Activity.RESULT_CANCELED)
    }

    /**
     * Public but not part of SignUpView. Inside this class it is used to show the HIBP checking
     * error on the password field.
     */
    fun showPasswordFieldError(message: String) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<MaterialEditText>(R.id.editTextPassword).error = message
        }
    }

    override fun showThrottlingError(secondsLeft: Int) {
        lifecycleScope.launchWhenCreated {
            // The remaining seconds are formatted with formatAsMmSs and inserted into the
            // throttling message.
            showErrorSnackBar(getString(R.string.new_crypto_migration_security_token_throttled_mm_ss,
                secondsLeft.formatAsMmSs()))
        }
    }

    /**
     * Mirrors showSingleSignOnSignInScreen, but sets the nested graph's start destination to
     * passphraseExplanation and passes the sign-up arguments, including the feature type. It also
     * waits for CREATED, unlike the sign-in variant.
     */
    override fun showSingleSignOnSignUpScreen(email: String, firebaseToken: String, authMethod: Int, featureTypeValue: Int) {
        lifecycleScope.launchWhenCreated {
            val navController = findNavController()
            val singleSignOnFlow = navController.graph.findNode(R.id.single_sign_on_flow)
            if (singleSignOnFlow is NavGraph) {
                singleSignOnFlow.setStartDestination(R.id.passphraseExplanation)
            }
            val actionSignUp = RegistrationDirections.actionRegistrationToSingleSignOnFlow()
            val ssoSignUpArgs = SsoSignUpArgs.Builder(
                email, firebaseToken, authMethod, featureTypeValue
            ).build()
            val bundle: Bundle = ssoSignUpArgs.toBundle()
            navController.navigate(actionSignUp.actionId, bundle)
        }
    }

    override fun showErrorSnackBar(message: String) {
        lifecycleScope.launchWhenCreated {
            // view is checked for null so a snackbar requested after the view is gone is skipped
            // instead of throwing.
            view?.let { view ->
                val snackbar = SnackbarHelper.createErrorSnackbar(view.context,
                    view,
                    message,
                    Snackbar.LENGTH_LONG)
                snackbar.show()
            }
        }
    }

    override fun setPasswordWarning(warning: String) {
        lifecycleScope.launchWhenCreated {
            updatePasswordWarningVisibility(true)

            val warningTextView = requireView().findViewById<AppCompatTextView>(R.id.password_strength_warning)
            val currentText = warningTextView.text.toString()

            if (currentText != warning) {
                warningTextView.text = warning
            }
        }
    }

    /**
     * Turns both text fields on or off together, for example while a request runs, so input cannot
     * change mid-request.
     */
    override fun updateInputFieldsEnabling(isEnabled: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<MaterialEditText>(R.id.editTextLogin).isEnabled = isEnabled
            requireView().findViewById<MaterialEditText>(R.id.editTextPassword).isEnabled = isEnabled
        }
    }

    override fun showHibpCheckingSuggestion() {
        lifecycleScope.launchWhenCreated {
            setupHibpInfoIcon()
        }
    }

    /**
     * Setting the listener again replaces the previous one, so repeated calls do not add duplicate
     * handlers.
     */
    private fun setupHibpInfoIcon() {
        updateHibpButtonVisibility(true)
        val hibpTextView = requireView().findViewById<AppCompatTextView>(R.id.check_password_hibp_events)
        hibpTextView.setOnClickListener {
            presenter.onHibpCheckButtonClicked()
        }
    }

    override fun showHIBPCheckingError() {
        lifecycleScope.launchWhenCreated {
            showPasswordFieldError(getString(R.string.hibp_checking_something_went_wrong))
        }
    }

    override fun updateHowDoWeKnowVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<View>(R.id.hibp_info).visibility =
                if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun showInvalidCredentialsError() {
        lifecycleScope.launchWhenCreated {
            showEmailFieldError(getString(R.string.login_registration_invalid_credentials))
        }
    }

    override fun showInfoSnackBar(message: String) {
        lifecycleScope.launchWhenCreated {
            view?.let { view ->
                val snackbar = SnackbarHelper.createInfoSnackbar(view.context,
                    view,
                    message,
                    Snackbar.LENGTH_LONG)
                snackbar.show()
            }
        }
    }

    /**
     * Asks SafetyNet for a reCAPTCHA token on the current activity. Each path ends in a single
     * presenter callback: a success with a non-empty token calls onReCaptchaSuccess, while an
     * empty token or a task failure is logged and calls onReCaptchaFailure.
     */
    override fun showReCaptcha() {
        lifecycleScope.launchWhenCreated {
            val client = SafetyNet.getClient(requireActivity())
            val apiKey = getString(R.string.recaptcha_key)
            val task = client.verifyWithRecaptcha(apiKey)
            task.addOnSuccessListener { response ->
                val userResponseToken = response.tokenResult
                // A success can still carry an empty token. It is treated as a failure, so the
                // presenter never receives an empty token.
                if (userResponseToken.isNotEmpty()) {
                    presenter.onReCaptchaSuccess(userResponseToken)
                } else {
                    ExceptionLogger.log(getString(R.string.recaptcha_empty_token_error))
                    presenter.onReCaptchaFailure()
                }
            }
            task.addOnFailureListener { e: Exception ->
                val message = e.message ?: getString(R.string.recaptcha_error)
                ExceptionLogger.log(message)
                presenter.onReCaptchaFailure()
            }
        }
    }

    override fun startGoogleSignOnProcess(data: Intent?) {
        lifecycleScope.launchWhenCreated {
            authManager?.handleSignInResult(data)
        }
    }

    override fun makeFirebaseAuthManagerSignedOut() {
        lifecycleScope.launchWhenCreated {
            authManager?.signOut()
        }
    }

    /**
     * The nullable error code is passed unchanged to ErrorDialogBuilder. The only button closes
     * the dialog without notifying the presenter.
     */
    override fun showAuthBlockedDialog(errorCode: Int?) {
        lifecycleScope.launchWhenCreated {
            val dialogBuilder = AlertDialog.Builder(getActivity())
            ErrorDialogBuilder(dialogBuilder).setErrorCode(errorCode)
                .setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
                    dialog.cancel()
                    dialog.dismiss()
                }.show()
        }
    }

    /**
     * FLAG_SECURE is set on the host activity's window, not on the fragment. Clearing it in
     * onDestroy stops screenshot blocking from carrying over to later screens in the same
     * activity.
     */
    private fun clearSecureFlag() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    // Encodes the password as hex bytes, wiping the intermediate buffers.
    private fun getPasswordBytes(password: Editable?): ByteArray {
        // A null or empty field gives an empty array. Otherwise the characters are copied out,
        // converted with HexCodec, and each intermediate array is zero-filled once the next stage
        // is built. The inner return exits getPasswordBytes directly, and the also block clears
        // the last char array before that value is returned.
        return password?.takeIf { it.isNotEmpty() }?.let {
            val chars = CharArray(it.length)
            it.getChars(0, it.length, chars, 0)
            val passwordBytes = HexCodec.charsToBytes(chars)
            Arrays.fill(chars, '\u0000')
            val asciiPasswordChars = HexCodec.bytesToHexChars(passwordBytes)
            Arrays.fill(passwordBytes, 0)
            return HexCodec.charsToBytes(asciiPasswordChars).also {
                Arrays.fill(asciiPasswordChars, '\u0000')
            }
        } ?: ByteArray(0)
    }

    /**
     * The custom back arrow goes to the same presenter method as the system back callback, so both
     * paths behave the same way.
     */
    private fun setupActionBar() {
        requireView().findViewById<AppCompatTextView>(R.id.action_bar_title).text =
            getString(R.string.registration_screen)
        requireView().findViewById<AppCompatImageView>(R.id.action_bar_back_button)
            .setOnClickListener {
                presenter.onBackPressed()
            }
    }

    /**
     * The format check treats an empty string as invalid before calling EmailValidator.
     */
    private fun isEmailValid(): Boolean {
        return emailValidationManager.validate(R.string.error_incorrect_format) { email: String -> isEmailFormatValid(email) }
    }

    private fun isEmailFormatValid(email: String): Boolean {
        return !TextUtils.isEmpty(email) && EmailValidator.isValid(email)
    }

    private fun isPasswordValid(): Boolean {
        return passwordValidationManager.validate(R.string.error_empty_password) { password: String ->
            isPasswordNotEmpty(
                password
            )
        }
    }

    private fun isPasswordNotEmpty(password: String): Boolean {
        return !TextUtils.isEmpty(password)
    }

    private fun showAlreadyHaveAccount() {
        requireView().findViewById<LinearLayout>(R.id.alreadyHaveAnAccountLayout).visibility =
            View.VISIBLE
        requireView().findViewById<Button>(R.id.alreadyHaveAnAccount)
            .setOnClickListener {
                presenter.onAlreadyHaveAnAccountButtonClicked()
            }
    }

    private fun setupAppleButton() {
        requireView().findViewById<MaterialButton>(R.id.sign_in_with_apple_button).setOnClickListener {
            presenter.onAppleSignInButtonClicked()
        }
    }

    /**
     * Lets the keyboard's action key submit the form through the register button's own click
     * handler, so the same validation runs.
     */
    private fun setupPasswordEditorAction() {
        requireView().findViewById<MaterialEditText>(R.id.editTextPassword)
            .setOnEditorActionListener { _: TextView?, actionId: Int, event: KeyEvent? ->
                if (event != null && event.action != KeyEvent.ACTION_DOWN) {
                    return@setOnEditorActionListener false
                }
                // The test is a bit mask. Any action id sharing a bit with IME_ACTION_DONE (6)
                // passes; for example IME_ACTION_GO (2) gives 2 and 6 = 2, which is non-zero.
                // IME_NULL, which hardware Enter reports, is accepted explicitly.
                if (actionId and EditorInfo.IME_ACTION_DONE != 0 || actionId == EditorInfo.IME_NULL) {
                    // When the button is disabled the handler returns false, so the key event is
                    // left for default handling instead of being consumed.
                    if (requireView().findViewById<MaterialButton>(R.id.login_button).isEnabled) {
                        requireView().findViewById<MaterialButton>(R.id.login_button)
                            .performClick()
                        return@setOnEditorActionListener true
                    }
                }
                return@setOnEditorActionListener false
            }
    }

    /**
     * Each change sends the full current text of the email field to the presenter, which validates
     * it and can re-enable the register button.
     */
    private fun setupLoginField() {
        requireView().findViewById<TextView>(R.id.editTextLogin)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    presenter.onEmailEntered(editable.toString())
                }
            })
    }

    private fun setupGoogleButton() {
        requireView().findViewById<MaterialButton>(R.id.sign_in_with_google_button)
            .setOnClickListener {
                presenter.onGoogleSignInButtonClicked()
            }
    }

    private fun setupViews() {
        setupPasswordEditorAction()
        setupLoginButton()
        setupLoginField()
        setupPasswordField()
        setupHibpInfo()
    }

    private fun setupHibpInfo() {
        requireView().findViewById<AppCompatTextView>(R.id.hibp_info).setOnClickListener {
            presenter.onHowDoWeKnowButtonClicked()
        }
    }

    /**
     * Each edit sends the whole password again, as a fresh byte array from getPasswordBytes.
     * Clearing the field sends an empty array.
     */
    private fun setupPasswordField() {
        requireView().findViewById<TextView>(R.id.editTextPassword)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    val passwordBytes = getPasswordBytes(editable)
                    presenter.onPasswordEntered(passwordBytes)
                }
            })
    }

    /**
     * applySpans is given the full note, the learn-more text and a ClickableSpan. A tap on the
     * span asks the presenter what to do; openPasswordRequirementLink is the view method that
     * opens the related link.
     */
    private fun setupPasswordRequirementNote() {
        val note = getString(R.string.password_requirement_note)
        val noteWithLink = SpannableStringBuilder(note)
        val learnMore = getString(R.string.learn_more_highlight)

        val linkSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                presenter.onPasswordRequirementNoteClicked()
            }
        }
        SpannableUtilsKt.applySpans(noteWithLink, learnMore, linkSpan)

        // LinkMovementMethod is needed for taps to reach a ClickableSpan inside a TextView;
        // without it the span shows but never fires.
        requireView().findViewById<TextView>(R.id.password_requirement_note).movementMethod =
            LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.password_requirement_note)
            .setText(noteWithLink, TextView.BufferType.SPANNABLE)
        requireView().findViewById<TextView>(R.id.password_requirement_note).visibility =
            View.VISIBLE
    }

    /**
     * Called from updatePasswordStrengthScore each time the presenter sends a new zxcvbn Strength.
     */
    private fun setPasswordStrength(strength: Strength) {
        val strengthBar = requireView().findViewById<PasswordStrengthBar>(R.id.password_strength_bar)
        strengthBar.setStrength(strength)
    }

    private fun initPasswordStrengthView() {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<PasswordStrengthBar>(R.id.password_strength_bar).visibility =
                View.VISIBLE
        }
    }

    /**
     * The && short-circuits, so the password is validated, and its error shown, only when the
     * email passes. With a malformed email, only the email field shows an error.
     */
    private fun setupLoginButton() {
        requireView().findViewById<MaterialButton>(R.id.login_button).setOnClickListener {
            if (isEmailValid() && isPasswordValid()) {
                // The password field is set back to masked input before the presenter starts
                // registration.
                requireView().findViewById<MaterialEditText>(R.id.editTextPassword)
                    .transformationMethod = PasswordTransformationMethod()
                presenter.onRegisterButtonClicked()
            }
        }
    }

    private fun setupSocialButtons() {
        setupGoogleButton()
        setupAppleButton()
    }

    /**
     * Screenshot protection follows the user's AppSettings choice. When enabled, FLAG_SECURE
     * blocks screenshots and blanks this screen in the recent-apps preview until clearSecureFlag
     * runs in onDestroy.
     */
    private fun applySecureFlag() {
        val appSettings = AppSettings.getInstance()
        if (appSettings.isScreenshotProtectionEnabled()) {
            requireActivity().window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    private fun initValidationManagers() {
        emailValidationManager = FieldValidator(requireView().findViewById<MaterialEditText>(R.id.editTextLogin))
        passwordValidationManager = FieldValidator(requireView().findViewById<MaterialEditText>(R.id.editTextPassword))
    }

    /**
     * The only place progressDialogBuilder is assigned. The dialog itself is created later, in
     * showProgressDialog.
     */
    private fun initProgressDialog() {
        progressDialogBuilder = ProgressDialogBuilder(resources.getString(R.string.progressdialog_login))
    }

    companion object {
        /**
         * Key under which a Boolean result is read from this entry's savedStateHandle. The screen
         * that reports the trial setup outcome must write under the same key, or onViewCreated's
         * observer never fires.
         */
        const val TRIAL_SETUP_REQUEST_RESULT_KEY = "trial_setup_request_result_key"
    }

}
