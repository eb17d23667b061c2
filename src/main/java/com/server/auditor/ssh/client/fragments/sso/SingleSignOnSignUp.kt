/*
 * Fragment where a single-sign-on user sets an encryption passphrase, acting as a Moxy view driven
 * by a presenter built from the navigation arguments. Input events (text edits, the continue
 * button, the keyboard action, back presses, link taps) are forwarded to the presenter, and the
 * presenter answers by calling this fragment's view methods. Nearly every view method defers its
 * work through lifecycleScope launchWhenStarted or launchWhenResumed, so widgets are touched only
 * while the fragment is at least started and requireView() has a view. initView must run before
 * the progress-dialog methods, since it creates the lateinit builder they use. The result of the
 * trial set-up screen comes back through a savedStateHandle key observed in onViewCreated.
 */
package com.server.auditor.ssh.client.fragments.sso

import android.animation.LayoutTransition
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.textfield.TextInputLayout
import com.nulabinc.zxcvbn.Strength
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.auth.SingleSignOnSignUpView
import com.server.auditor.ssh.client.presenters.auth.sso.SingleSignOnSignUpPresenter
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.mergeissue.ErrorDialogBuilder
import com.server.auditor.ssh.client.utils.mergeissue.ProgressDialogBuilder
import com.server.auditor.ssh.client.widget.PasswordStrengthBar
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Inflates the single_sign_on_sign_up layout through the constructor, so no onCreateView override
 * is needed before onViewCreated runs.
 */
class SingleSignOnSignUp : MvpAppCompatFragment(R.layout.single_sign_on_sign_up), SingleSignOnSignUpView {

    /**
     * Assigned only in initProgressDialog; onDestroy checks isInitialized because the fragment can
     * be destroyed before initView has run.
     */
    private lateinit var progressDialogBuilder: ProgressDialogBuilder

    private val args: SingleSignOnSignUpArgs by navArgs()

    /**
     * Moxy's delegate builds the presenter once from the four navigation arguments, which are read
     * from the fragment's arguments when the presenter is first needed.
     */
    private val presenter: SingleSignOnSignUpPresenter by moxyPresenter {
        SingleSignOnSignUpPresenter(
            args.emailKey,
            args.firebaseTokenKey,
            args.authType,
            args.authId
        )
    }

    /**
     * Assigned in onAttach and never read again after enabling it there.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Undoes applySecureFlag; the safe call skips the step when the activity has no window.
     */
    private fun clearSecureFlag() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Runs inside launchWhenStarted, so requireView() resolves the inflated layout rather than
     * throwing.
     */
    private fun initEditorActionListener() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(R.id.passphrase_input_field)
                .setOnEditorActionListener { _, actionId, event ->
                    if (event != null && event.action != KeyEvent.ACTION_DOWN) {
                        // A hardware Enter delivers both a down and an up event; rejecting
                        // everything but ACTION_DOWN stops one key press from submitting twice.
                        return@setOnEditorActionListener false
                    }
                    // Only the Done action or a hardware Enter submits. IME_NULL is what a
                    // hardware Enter key reports.
                    if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL
                    ) {
                        // Mirrors the button's gating, so the keyboard cannot submit a passphrase
                        // that the presenter has not yet allowed through
                        // updateContinueButtonEnabling.
                        if (requireView().findViewById<MaterialButton>(R.id.continue_button).isEnabled) {
                            // Masks the passphrase again before submitting, matching what the
                            // continue button does, so the text is hidden while the request runs.
                            requireView().findViewById<MaterialEditText>(R.id.passphrase_input_field)
                                .transformationMethod = PasswordTransformationMethod()
                            presenter.onContinueClick()
                            true
                        } else {
                            false
                        }
                    } else {
                        false
                    }
                }
        }
    }

    /**
     * Animates the size changes when the suggestion, warning and breach-check views switch between
     * GONE and VISIBLE.
     */
    private fun enableLayoutTransition() {
        requireView().findViewById<LinearLayout>(R.id.single_sign_on_sign_up_layout)
            .layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    }

    private fun setupListeners() {
        requireView().findViewById<TextView>(R.id.passphrase_input_field).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Every edit hands the whole Editable to the presenter, which then pushes back
                // strength, suggestions, warnings and the button state.
                override fun afterTextChanged(s: Editable?) {
                    presenter.onPassphraseChanged(s)
                }
            })
        requireView().findViewById<AppCompatImageView>(R.id.action_bar_back_button)
            .setOnClickListener {
                presenter.onBackPressed()
            }
        requireView().findViewById<MaterialButton>(R.id.continue_button).setOnClickListener {
            requireView().findViewById<MaterialEditText>(R.id.passphrase_input_field)
                .transformationMethod = PasswordTransformationMethod()
            presenter.onContinueClick()
        }
        // The "how do we know" text is a link; the presenter decides whether to call
        // openHowDoWeKnowLink.
        requireView().findViewById<AppCompatTextView>(R.id.hibp_info).setOnClickListener {
            presenter.onHowDoWeKnowClick()
        }
        initEditorActionListener()
    }

    private fun showHibpCheckingText() {
        requireView().findViewById<AppCompatTextView>(R.id.hibp_checking_text)
            .text = getString(R.string.checking_if_passphrase_was_compromised)
    }

    private fun showHibpEventsText() {
        requireView().findViewById<AppCompatTextView>(R.id.check_password_hibp_events)
            .text = getString(R.string.check_if_passphrase_was_exposed_in_data_breaches)
    }

    /**
     * Sets the initial look of the strength area: bar, label and the two breach-check texts. The
     * strength value itself arrives later through showPasswordStrength.
     */
    private fun updatePasswordStrength() {
        showPasswordStrengthBar()
        setPasswordStrengthLabel(getString(R.string.passphrase_strength_bar_label))
        showHibpEventsText()
        showHibpCheckingText()
    }

    private fun showPasswordStrengthBar() {
        requireView().findViewById<PasswordStrengthBar>(R.id.password_strength_bar).visibility =
            VISIBLE
    }

    /**
     * Creates the login progress dialog builder; showProgressDialog and hideProgressDialog rely on
     * this having run.
     */
    private fun initProgressDialog() {
        progressDialogBuilder =
            ProgressDialogBuilder(resources.getString(R.string.progressdialog_login))
    }

    /**
     * FLAG_SECURE is passed as both the flag and the mask, so only that bit changes and the other
     * window flags stay as they are.
     */
    private fun applySecureFlag() {
        if (AppSettings.getInstance().isSecureFlagEnabled) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    /**
     * Removing the key after handling it stops a re-created view from receiving the same trial
     * set-up result again.
     */
    private fun onTrialSetupResult(entry: NavBackStackEntry, result: Boolean) {
        presenter.onTrialSetupResult(result)
        entry.savedStateHandle.remove<Boolean>("trial_setup_request_result_key")
    }

    /**
     * Focuses the passphrase layout, then asks the input method to show the keyboard;
     * SHOW_IMPLICIT marks the request as not user-initiated.
     */
    private fun requestFocusForPasswordField() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextInputLayout>(R.id.passphrase_input_layout)
                .requestFocus()
            val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(
                requireView().findViewById(R.id.passphrase_input_layout),
                InputMethodManager.SHOW_IMPLICIT
            )
        }
    }

    private fun setPasswordStrengthLabel(text: String) {
        requireView().findViewById<PasswordStrengthBar>(R.id.password_strength_bar)
            .setPassStrengthLabel(text)
    }

    /**
     * Forwards the zxcvbn Strength result to the custom bar, which renders it.
     */
    override fun showPasswordStrength(strength: Strength) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<PasswordStrengthBar>(R.id.password_strength_bar)
                .setStrength(strength)
        }
    }

    /**
     * Makes the view visible first, then writes the text only when it differs, so repeated
     * identical suggestions do not reassign the text on every keystroke.
     */
    override fun setSecondSuggestion(suggestion: String) {
        lifecycleScope.launchWhenStarted {
            updateSecondSuggestionVisibility(true)
            if (requireView().findViewById<AppCompatTextView>(R.id.password_strength_suggestion2).text.toString() != suggestion) {
                requireView().findViewById<AppCompatTextView>(R.id.password_strength_suggestion2).text =
                    suggestion
            }
        }
    }

    /**
     * Tablets get the longer title; other devices get the short one.
     */
    override fun initActionBar() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(R.id.action_bar_title).text =
                if (resources.getBoolean(R.bool.isTablet)) {
                    getString(R.string.set_encryption_passphrase_title)
                } else {
                    getString(R.string.set_encryption_passphrase_short_title)
                }
        }
    }

    /**
     * The result must be set before finish() so that it is delivered to the activity that started
     * this flow.
     */
    override fun finishFlowWithResult(resultCode: Int) {
        lifecycleScope.launchWhenStarted {
            requireActivity().setResult(resultCode)
            requireActivity().finish()
        }
    }

    /**
     * Waits for RESUMED rather than STARTED, so the error is set only once the fragment is in the
     * foreground.
     */
    override fun showPassphraseError(error: String) {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<MaterialEditText>(R.id.passphrase_input_field).error =
                error
        }
    }

    /**
     * Opens the explanation page in a browser, or shows the address in a dialog when no app can
     * handle the link.
     */
    override fun openHowDoWeKnowLink() {
        lifecycleScope.launchWhenResumed {
            val howWeCheckPasswordsUrl: String = getString(R.string.how_we_check_passwords)
            val browserIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(howWeCheckPasswordsUrl)
            )
            // resolveActivity returns null when no installed activity matches the ACTION_VIEW
            // intent; calling startActivity in that case would throw.
            if (browserIntent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(browserIntent)
            } else {
                AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(howWeCheckPasswordsUrl)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }

    override fun updateSecondSuggestionVisibility(visible: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(R.id.password_strength_suggestion2).visibility =
                if (visible) VISIBLE else GONE
        }
    }

    override fun updatePasswordWarningVisibility(visible: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(R.id.password_strength_warning).visibility =
                if (visible) VISIBLE else GONE
        }
    }

    override fun updateContinueButtonEnabling(enable: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(R.id.continue_button).isEnabled = enable
        }
    }

    override fun updateHibpCheckingProgressVisibility(visible: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(R.id.hibp_checking_progress).visibility =
                if (visible) VISIBLE else GONE
        }
    }

    /**
     * Set-up order: the secure flag and layout transition come first, then listeners, the progress
     * dialog and the initial strength texts, and keyboard focus comes last, once the field is
     * ready.
     */
    override fun initView() {
        lifecycleScope.launchWhenStarted {
            applySecureFlag()
            enableLayoutTransition()
            setupListeners()
            initProgressDialog()
            updatePasswordStrength()
            requestFocusForPasswordField()
        }
    }

    override fun setFirstSuggestion(suggestion: String) {
        lifecycleScope.launchWhenStarted {
            updateFirstSuggestionVisibility(true)
            if (requireView().findViewById<AppCompatTextView>(R.id.password_strength_suggestion1).text.toString() != suggestion) {
                requireView().findViewById<AppCompatTextView>(R.id.password_strength_suggestion1).text =
                    suggestion
            }
        }
    }

    /**
     * Shows the connectivity message through the shared snackbar helper.
     */
    override fun showNetworkError() {
        lifecycleScope.launchWhenStarted {
            showErrorSnackBar(getString(R.string.toast_internet_available))
        }
    }

    override fun updateFirstSuggestionVisibility(visible: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(R.id.password_strength_suggestion1).visibility =
                if (visible) VISIBLE else GONE
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenStarted {
            findNavController().navigateUp()
        }
    }

    override fun updateHibpButtonVisibility(visible: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(R.id.check_password_hibp_events).visibility =
                if (visible) VISIBLE else GONE
        }
    }

    override fun showUnexpectedError() {
        lifecycleScope.launchWhenStarted {
            showErrorSnackBar(getString(R.string.login_registration_unexpected_error))
        }
    }

    /**
     * The isShowing guard keeps two presenter calls from stacking two dialogs.
     */
    override fun showProgressDialog() {
        lifecycleScope.launchWhenStarted {
            if (!progressDialogBuilder.isShowing) progressDialogBuilder.show(context)
        }
    }

    /**
     * Dismisses only a dialog that is showing, so calling this without a matching show does
     * nothing.
     */
    override fun hideProgressDialog() {
        lifecycleScope.launchWhenResumed {
            if (progressDialogBuilder.isShowing) progressDialogBuilder.dismiss()
        }
    }

    /**
     * view?.let skips the snackbar when the view is already gone instead of throwing.
     */
    override fun showErrorSnackBar(text: String) {
        lifecycleScope.launchWhenResumed {
            view?.let {
                SnackbarHelper.make(
                    it.context, it, text,
                    BaseTransientBottomBar.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Goes to the trial set-up request screen; its Boolean result returns through the observer
     * registered in onViewCreated.
     */
    override fun navigateToSyncKeysAndIdentitiesScreen() {
        lifecycleScope.launchWhenStarted {
            findNavController().navigate(SingleSignOnSignUpDirections.actionSingleSignOnSignUpToTrialSetupRequest())
        }
    }

    /**
     * Same pattern as the suggestions: show the warning view, then update its text only when it
     * changed.
     */
    override fun setPasswordWarning(warning: String) {
        lifecycleScope.launchWhenStarted {
            updatePasswordWarningVisibility(true)
            if (requireView().findViewById<AppCompatTextView>(R.id.password_strength_warning).text.toString() != warning) {
                requireView().findViewById<AppCompatTextView>(R.id.password_strength_warning).text =
                    warning
            }
        }
    }

    /**
     * The callback is added disabled with the fragment as lifecycle owner and then enabled, so the
     * dispatcher removes it when the fragment is destroyed, and while it is active every system
     * back press goes to the presenter.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        /* Add callback action for back press */
        onBackPressedCallback =
            requireActivity().onBackPressedDispatcher.addCallback(this, false) {
                presenter.onBackPressed()
            }
        onBackPressedCallback.isEnabled = true
    }

    /**
     * Clears the secure flag so it does not stay on the hosting activity's window after this
     * screen is gone, and dismisses a still-visible progress dialog before the fragment is torn
     * down.
     */
    override fun onDestroy() {
        clearSecureFlag()
        if (::progressDialogBuilder.isInitialized && progressDialogBuilder.isShowing) progressDialogBuilder.dismiss()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The trial set-up screen hands its result to this screen's own entry. The observer is
        // tied to viewLifecycleOwner, so it stops when the view is destroyed.
        val navBackStackEntry: NavBackStackEntry? =
            findNavController().currentBackStackEntry
        // currentBackStackEntry can be null, in which case no result observer is registered.
        if (navBackStackEntry != null) {
            navBackStackEntry.savedStateHandle.getLiveData<Boolean>("trial_setup_request_result_key")
                .observe(
                    viewLifecycleOwner,
                    { onTrialSetupResult(navBackStackEntry, it) })
        }
    }

    /**
     * Enables or disables the passphrase field, for example while a request is running.
     */
    override fun updateInputFieldsEnabling(enable: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(R.id.passphrase_input_field).isEnabled =
                enable
        }
    }

    /**
     * Shows the breach-check text and makes it clickable; each call replaces the previous click
     * listener, so repeated calls still leave one handler.
     */
    override fun showHibpCheckingSuggestion() {
        lifecycleScope.launchWhenStarted {
            updateHibpButtonVisibility(true)
            requireView().findViewById<AppCompatTextView>(R.id.check_password_hibp_events)
                .setOnClickListener {
                    presenter.onHibpClick()
                }
        }
    }

    /**
     * Resolves the localized message and reuses showPassphraseError, which waits for RESUMED
     * before setting it on the field.
     */
    override fun showInvalidPassphraseError() {
        lifecycleScope.launchWhenStarted {
            val error = getString(R.string.login_registration_invalid_passphrase)
            showPassphraseError(error)
        }
    }

    override fun updateHowDoWeKnowVisibility(visible: Boolean) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<View>(R.id.hibp_info).visibility =
                if (visible) VISIBLE else GONE
        }
    }

    /**
     * errCode may be null and is passed unchanged to ErrorDialogBuilder; the OK button closes the
     * dialog.
     */
    override fun showAuthBlockedDialog(errCode: Int?) {
        lifecycleScope.launchWhenStarted {
            val builder = AlertDialog.Builder(activity)
            ErrorDialogBuilder(builder).setErrorCode(errCode)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.cancel()
                    dialog.dismiss()
                }
                .show()
        }
    }
}
