/*
 * Runs the single sign-on sign-in step where the user types an encryption passphrase, as a Moxy
 * MVP view. User input (text edits, the continue button, the keyboard action, forgot-passphrase
 * and both back paths) is passed to a presenter built from the navigation arguments. The presenter
 * calls back into the view to enable or disable controls, show errors and dialogs, navigate, or
 * finish the host activity. Nearly every callback defers its work through lifecycleScope, so it
 * runs only once the fragment is resumed or started. Results from the team-setup and two-factor
 * screens come back through keys on the current back stack entry's savedStateHandle, are passed to
 * the presenter, and are then removed.
 */
package com.server.auditor.ssh.client.fragments.sso

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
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
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.contracts.auth.SingleSignOnSignInView
import com.server.auditor.ssh.client.presenters.auth.sso.SingleSignOnSignInPresenter
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.utils.EmailValidator
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.mergeissue.ErrorDialogBuilder
import com.server.auditor.ssh.client.utils.mergeissue.ProgressDialogBuilder
import com.server.auditor.ssh.client.widget.validation.FieldValidator
import moxy.MvpAppCompatFragment
import moxy.ktx.MoxyKtxDelegate

class SingleSignOnSignIn : MvpAppCompatFragment(R.layout.single_sign_on_sign_in), SingleSignOnSignInView {

    /**
     * Created only in createProgressDialog from initView's resumed block. onDestroy checks
     * isInitialized before using it, but the show and hide callbacks do not, so they rely on
     * initView having run first.
     */
    private lateinit var progressDialogBuilder: ProgressDialogBuilder

    /**
     * Registered in onAttach with this fragment as lifecycle owner, so the dispatcher drops the
     * callback when the fragment is destroyed.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    private val args: SingleSignOnSignInArgs by navArgs()

    /**
     * The fixed tag lets Moxy hand back the same presenter when the fragment is recreated. The
     * factory block reads the nav args only when a new presenter is built.
     */
    private val presenter: SingleSignOnSignInPresenter by MoxyKtxDelegate(mvpDelegate, SingleSignOnSignInPresenter::class.java.name + ".presenter") {
        SingleSignOnSignInPresenter(args.emailKey, args.firebaseTokenKey,
            args.authMethod, args.isTeamSetup)
    }

    /**
     * Every edit to the passphrase field is forwarded as the raw Editable, and the presenter
     * decides what follows.
     */
    private fun initListeners() {
        requireView().findViewById<MaterialEditText>(R.id.passphrase_input_field).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) = Unit
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) = Unit
            override fun afterTextChanged(editable: Editable?) {
                presenter.onPassphraseTextChanged(editable)
            }
        })

        requireView().findViewById<MaterialButton>(R.id.continue_button).setOnClickListener(::onContinueClick)
        requireView().findViewById<Button>(R.id.forgot_passphrase_button).setOnClickListener(::onForgotPasswordClick)
        requireView().findViewById<AppCompatImageView>(R.id.action_bar_back_button).setOnClickListener(::onBackClick)
        initEditorActionListener()
    }

    /**
     * Deferred until resumed, so requireView is called only once a view exists.
     */
    private fun initEditorActionListener() {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<EditText>(R.id.passphrase_input_field).setOnEditorActionListener { view, actionId, keyEvent ->
                isEditorActionHandled(view, actionId, keyEvent)
            }
        }
    }

    /**
     * Submits from the keyboard the same way the continue button does. It returns true to consume
     * the event and false to let the field handle it normally.
     */
    private fun isEditorActionHandled(view: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // A null event comes from a soft-keyboard action, and a hardware key counts only on its
        // down press, so one Enter press submits once.
        val isLoginKeyEvent = keyEvent == null || keyEvent.action == KeyEvent.ACTION_DOWN;
        // The test is a bitwise AND, not equality. Any action sharing a bit with IME_ACTION_DONE
        // (6) passes, e.g. IME_ACTION_GO (2): 2 and 6 = 2. IME_NULL (0) covers the Enter key.
        val isLoginEditorAction = (actionId and EditorInfo.IME_ACTION_DONE) != 0 || actionId == EditorInfo.IME_NULL

        // Requiring the continue button to be enabled keeps the keyboard from submitting while the
        // presenter has the button disabled.
        return if (isLoginKeyEvent && isLoginEditorAction
            && requireView().findViewById<MaterialButton>(R.id.continue_button).isEnabled) {
            // Masks the passphrase again before submitting, matching onContinueClick.
            requireView().findViewById<MaterialEditText>(R.id.passphrase_input_field).transformationMethod = PasswordTransformationMethod()
            presenter.onContinueClick()
            true
        } else {
            false
        }
    }

    private fun onContinueClick(view: View) {
        requireView().findViewById<MaterialEditText>(R.id.passphrase_input_field).transformationMethod = PasswordTransformationMethod()
        presenter.onContinueClick()
    }

    private fun onForgotPasswordClick(view: View) {
        presenter.onForgotPasswordClick()
    }

    private fun onBackClick(view: View) {
        presenter.onBackClick()
    }

    private fun createProgressDialog() {
        progressDialogBuilder = ProgressDialogBuilder(resources.getString(R.string.progressdialog_login))
    }

    /**
     * FLAG_SECURE keeps the window out of screenshots and non-secure displays. It is set only when
     * the app setting is on, but onDestroy clears it in every case.
     */
    private fun enableSecureFlagIfNeeded() {
        if (AppSettings.getInstance().isSecureFlagEnabled) {
            requireActivity().window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private fun clearSecureFlag() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    /**
     * Valid only for non-empty text that EmailValidator accepts. Otherwise FieldValidator marks
     * the field with the incorrect-format error.
     */
    private fun checkFormat(editText: MaterialEditText): Boolean {
        return FieldValidator(editText)
            .validate(R.string.error_incorrect_format) { isFormatValid(it) }
    }

    private fun isFormatValid(str: String): Boolean {
        return !TextUtils.isEmpty(str) && EmailValidator.isValid(str)
    }

    /**
     * Despite its name, this is only called on the reset dialog's email field, and it checks email
     * format.
     */
    private fun validatePassphrase(passphraseEditText: MaterialEditText): Boolean {
        return checkFormat(passphraseEditText)
    }

    /**
     * Removing the key stops the LiveData from delivering the same result again when a new view
     * re-observes it.
     */
    private fun onTeamSetupResult(result: AuthResponseModel) {
        presenter.onTeamSetupResult(result)
        findNavController().currentBackStackEntry
            ?.savedStateHandle
            ?.remove<AuthResponseModel>("team_setup_request_result_key")
    }

    /**
     * The first parameter is the back stack entry observed in onViewCreated, and its handle is
     * cleared so the result is handled once.
     */
    private fun onTwoFactorResult(savedStateHandle: NavBackStackEntry, responseModel: Login2faAuthResponseModel) {
        presenter.onTwoFactorResult(responseModel)
        savedStateHandle.savedStateHandle.remove<AuthResponseModel>("loginRequireTwoFactorCodeResultKey")
    }

    /**
     * Called by the presenter. The secure flag and listeners come before the progress dialog is
     * built and the field takes focus.
     */
    override fun initView() {
        lifecycleScope.launchWhenResumed {
            enableSecureFlagIfNeeded()
            initListeners()
            createProgressDialog()
            requestFocusForPasswordField()
        }
    }

    /**
     * Focuses the passphrase layout and asks for the soft keyboard without forcing it.
     * SHOW_IMPLICIT lets the system decline.
     */
    private fun requestFocusForPasswordField() {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<TextInputLayout>(R.id.passphrase_input_layout).requestFocus()
            val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(requireView().findViewById(R.id.passphrase_input_layout), InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Tablets get the long title and all other devices the short one, chosen from the isTablet
     * resource.
     */
    override fun initActionBar() {
        lifecycleScope.launchWhenResumed {
            val actionBarTitle = when {
                resources.getBoolean(R.bool.isTablet) -> getString(R.string.enter_encryption_passphrase_title)
                else -> getString(R.string.enter_encryption_passphrase_short_title)
            }
            requireView().findViewById<AppCompatTextView>(R.id.action_bar_title).text = actionBarTitle
        }
    }

    /**
     * The argument is passed as the activity's result code, e.g. RESULT_CANCELED from finishFlow,
     * and then the host activity finishes.
     */
    override fun finishFlowWithResult(requestCodeApprove: Int) {
        lifecycleScope.launchWhenResumed {
            val activity = requireActivity()
            activity.apply {
                setResult(requestCodeApprove)
                finish()
            }
        }
    }

    override fun updateHintVisibility(show: Boolean) {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<TextView>(R.id.hint).visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    override fun updateContinueButtonEnabling(isEnabled: Boolean) {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<MaterialButton>(R.id.continue_button).isEnabled = isEnabled
        }
    }

    override fun showKeyGenerationError(message: String) {
        lifecycleScope.launchWhenResumed {
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(message)
                .setTitle(R.string.error_dialog_title)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    override fun navigateToTeamSetupRequestScreen(authResponseModel: AuthResponseModel) {
        lifecycleScope.launchWhenResumed {
            val action = SingleSignOnSignInDirections.actionSingleSignOnSignInToTeamSetupRequest(authResponseModel)
            findNavController().navigate(action)
        }
    }

    override fun showTwoFactorVerifyCodeScreen(email: String, encodedPasswordHex: String, firebaseToken: String) {
        lifecycleScope.launchWhenResumed {
            val action = SingleSignOnSignInDirections.actionSingleSignOnSignInToLoginRequireTwoFactorCode(email, encodedPasswordHex, firebaseToken)
            findNavController().navigate(action)
        }
    }

    override fun showNetworkError() {
        lifecycleScope.launchWhenResumed {
            val snackMessage = getString(R.string.login_registration_network_error)
            showErrorSnackBar(snackMessage)
        }
    }

    override fun showInvalidPassphraseError() {
        lifecycleScope.launchWhenResumed {
            val snackMessage = getString(R.string.login_registration_invalid_passphrase)
            showPassphraseError(snackMessage)
        }
    }

    /**
     * Uses launchWhenStarted, so it can apply while the fragment is only started, unlike the
     * resumed-only callbacks.
     */
    override fun showPassphraseError(message: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(R.id.passphrase_input_field).error = message
        }
    }

    override fun showErrorSnackBar(message: String) {
        lifecycleScope.launchWhenStarted {
            SnackbarHelper
                .error(requireContext(), requireView(), message, Snackbar.LENGTH_LONG)
                .show()
        }
    }

    fun showInfoSnackBar(message: String) {
        lifecycleScope.launchWhenResumed {
            SnackbarHelper
                .info(requireContext(), requireView(), message, Snackbar.LENGTH_LONG)
                .show()
        }
    }

    /**
     * The unexpected-error text goes onto the passphrase field as a field error, not into a
     * snackbar.
     */
    override fun showUnexpectedError() {
        lifecycleScope.launchWhenResumed {
            val snackMessage = getString(R.string.login_registration_unexpected_error)
            showPassphraseError(snackMessage)
        }
    }

    /**
     * The continue button is left out here. Its state is set only through
     * updateContinueButtonEnabling.
     */
    override fun updateInputFieldsEnabling(isEnable: Boolean) {
        lifecycleScope.launchWhenResumed {
            with(requireView()) {
                findViewById<MaterialEditText>(R.id.passphrase_input_field).isEnabled = isEnable
                findViewById<Button>(R.id.forgot_passphrase_button).isEnabled = isEnable
                findViewById<AppCompatImageView>(R.id.action_bar_back_button).isEnabled = isEnable
            }
        }
    }

    /**
     * Goes through finishFlow, so leaving this screen finishes the whole activity with
     * RESULT_CANCELED.
     */
    override fun navigateUp() {
        lifecycleScope.launchWhenResumed {
            finishFlow()
        }
    }

    fun finishFlow() {
        lifecycleScope.launchWhenResumed {
            finishFlowWithResult(Activity.RESULT_CANCELED)
        }
    }

    /**
     * The possibly null message id is passed straight to ErrorDialogBuilder, and OK closes the
     * dialog with no further action.
     */
    override fun showSignInIsBlockedDialog(messageId: Int?) {
        lifecycleScope.launchWhenStarted {
            val builder = AlertDialog.Builder(activity)
            ErrorDialogBuilder(builder)
                .withMessageId(messageId)
                .setPositiveButton(R.string.ok, this@SingleSignOnSignIn::onSignInBlockedOk)
                .show()
        }
    }

    private fun onSignInBlockedOk(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.cancel()
        dialogInterface.dismiss()
    }

    /**
     * The email is prefilled in an editable field. The OK listener is attached after show(),
     * because getButton returns the button only once the dialog is shown.
     */
    override fun showResetPasswordDialog(email: String) {
        lifecycleScope.launchWhenResumed {
            val builder = AlertDialog.Builder(activity)
            @SuppressLint("InflateParams") val inflatedView = View.inflate(activity, R.layout.edit_text_dialog, null) as LinearLayout
            val materialEditText = inflatedView.findViewById<MaterialEditText>(R.id.editTextDialog)
            materialEditText.setText(email)
            materialEditText.setHint(R.string.email_hint)
            val alertDialog = builder
                .setTitle(R.string.reset_passphrase_dialog_title)
                .setMessage(R.string.reset_password_dialog_message)
                .setView(inflatedView)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create()

            alertDialog.show()
            val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // Setting the button's own click listener skips AlertDialog's automatic dismiss. The
            // dialog stays open when validation fails and closes only through
            // onResetPasswordConfirmed.
            positiveButton.setOnClickListener { onResetPasswordConfirmed(materialEditText, alertDialog, it) }
        }
    }

    private fun onResetPasswordConfirmed(
        materialEditText: MaterialEditText,
        alertDialog: AlertDialog,
        view: View
    ) {
        // On invalid input it returns with the dialog still open and the format error shown on the
        // field.
        if (!validatePassphrase(materialEditText)) {
            return
        }
        var trimmedEmail = materialEditText.text.toString().trim { it <= ' ' }
        presenter.resetPassword(trimmedEmail)
        alertDialog.dismiss()
    }

    override fun showPasswordResetInstructionMessage() {
        lifecycleScope.launchWhenResumed {
            val text = getString(R.string.toast_password_reset_instructions)
            showInfoSnackBar(text)
        }
    }

    override fun showProgressDialog() {
        lifecycleScope.launchWhenResumed {
            // The isShowing guard keeps repeated calls from stacking dialogs.
            if (!progressDialogBuilder.isShowing) {
                progressDialogBuilder.show(context)
            }
        }
    }

    override fun hideProgressDialog() {
        lifecycleScope.launchWhenStarted {
            if (progressDialogBuilder.isShowing) {
                progressDialogBuilder.dismiss()
            }
        }
    }

    /**
     * The system back press goes to the same presenter method as the action bar back button. The
     * screen's own handling replaces default back navigation while this fragment is at least
     * started.
     */
    override fun onAttach(context: Context) = super.onAttach(context).also {
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackClick()
        }
        onBackPressedCallback.isEnabled = true
    }

    /**
     * The flag is cleared first even if it was never set. The progress dialog is dismissed only if
     * it was created and is showing, so it cannot outlive the fragment.
     */
    override fun onDestroy() {
        clearSecureFlag()
        if (::progressDialogBuilder.isInitialized && progressDialogBuilder.isShowing) {
            progressDialogBuilder.dismiss()
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner detaches the observer when the view is destroyed. A
        // recreated view registers again and gets only results not yet removed.
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<AuthResponseModel>("team_setup_request_result_key")
            ?.observe(viewLifecycleOwner)
            {
                onTeamSetupResult(it)
            }
        // The entry is captured here and passed along, so the two-factor result is removed from
        // the same entry it arrived on.
        findNavController().currentBackStackEntry?.let { entry ->
            entry.savedStateHandle.getLiveData<Login2faAuthResponseModel>("loginRequireTwoFactorCodeResultKey")
                .observe(viewLifecycleOwner) {
                    onTwoFactorResult(entry, it)
                }
        }
    }
}
