/*
 * Drives the login screen as the view half of a Moxy presenter: it validates the typed email and
 * password, turns the password into a byte array and hands it to LoginPresenter. The presenter
 * answers through the AuthView methods below, each of which runs its UI work inside
 * lifecycleScope.launchWhenCreated. Those methods show errors, dialogs and progress, navigate to
 * team setup, two-factor or single sign-on screens, or finish the hosting activity with a result
 * code. Screens reached from here report back through keys in this back-stack entry's saved state,
 * which onViewCreated observes and forwards to the presenter. The validators and the progress
 * dialog builder are lateinit and only exist once initView has run, so click handlers and progress
 * calls depend on it.
 */
package com.server.auditor.ssh.client.navigation.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavGraph
import androidx.navigation.fragment.findNavController
import androidx.navigation.NavArgsLazy
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.auth.AuthView
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.fragments.sso.SingleSignOnSignInArgs
import com.server.auditor.ssh.client.fragments.sso.SsoSignUpArgs
import com.server.auditor.ssh.client.presenters.auth.LoginPresenter
import com.server.auditor.ssh.client.auth.SocialSignInManager
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.utils.EmailValidator
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.formatAsMmSs
import com.server.auditor.ssh.client.utils.mergeissue.ErrorDialogBuilder
import com.server.auditor.ssh.client.utils.mergeissue.ProgressDialogBuilder
import com.server.auditor.ssh.client.widget.validation.FieldValidator
import java.util.Arrays
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class Login : MvpAppCompatFragment(R.layout.login_fragment),
    AuthView {

    /**
     * Read lazily from the fragment arguments, so nothing is parsed until the presenter factory
     * below first touches it.
     */
    private val args: LoginNavArgs by NavArgsLazy(LoginNavArgs::class, ArgumentsGetter(this))

    /**
     * The factory runs only when Moxy first needs the presenter, and it passes in the auth method
     * and prefilled email from the navigation arguments.
     */
    private val presenter by moxyPresenter {
        LoginPresenter(args.authMethod, args.email)
    }

    /**
     * Assigned in initValidators. Validating before initView has run would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var emailValidationManager: FieldValidator
    private lateinit var passwordValidationManager: FieldValidator

    /**
     * Stays null until initSSO runs. Every use goes through ?., so SSO calls that arrive earlier
     * are skipped without effect.
     */
    private var ssoManager: SocialSignInManager? = null

    private lateinit var progressDialogBuilder: ProgressDialogBuilder

    /**
     * Taken from ssoManager in initSSO, so it is null under the same conditions.
     */
    private var googleSignInClient: GoogleSignInClient? = null

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Registered while the fragment is constructed, because registerForActivityResult has to be
     * called before the fragment is started. The result's data intent, which may be null, goes to
     * the presenter whatever the result code is.
     */
    private val googleSignInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        presenter.onSignOnWithGoogleDataReceived(it.data)
    }

    private fun setupPasswordEditor() {
        requireView().findViewById<MaterialEditText>(R.id.editTextPassword).apply {
            // Lets the keyboard's done or Enter key submit the form through the same path as
            // tapping the login button.
            setOnEditorActionListener { _, actionId, event ->
                if ((event?.action ?: KeyEvent.ACTION_DOWN) != KeyEvent.ACTION_DOWN) {
                    return@setOnEditorActionListener false
                }

                // The mask is applied before the comparison, so this tests whether actionId shares
                // a bit with IME_ACTION_DONE. For DONE itself, 6 and 6 = 6, which is nonzero.
                val isActionDone = actionId and EditorInfo.IME_ACTION_DONE != 0
                // IME_NULL (0) is the action id reported when Enter is pressed on a hardware
                // keyboard.
                val isActionDoneByEnter = actionId == EditorInfo.IME_NULL

                if (isActionDone || isActionDoneByEnter) {
                    // Clicks only when the button is enabled, and returns true to consume the
                    // event. A disabled button falls through to false, which lets default handling
                    // continue.
                    if (requireView().findViewById<MaterialButton>(R.id.login_button).isEnabled) {
                        requireView().findViewById<MaterialButton>(R.id.login_button).performClick()
                        return@setOnEditorActionListener true
                    }
                }
                false
            }
        }
    }

    /**
     * Captures the password, clears the field, converts the characters through HexCodec and then
     * round-trips the result through hex characters. Each intermediate array is zero-filled right
     * after its use, so the returned array is the only one still holding data derived from the
     * password. The caller owns that array. An empty or null field yields an empty array.
     */
    private fun getPasswordBytes(): ByteArray {
        val password = requireView().findViewById<MaterialEditText>(R.id.editTextPassword).text
        return if (password != null && password.isNotEmpty()) {
            // Clears the visible field as soon as its content has been captured.
            requireView().findViewById<MaterialEditText>(R.id.editTextPassword).setText(null)
            val passwordChars = CharArray(password.length)
            password.getChars(0, password.length, passwordChars, 0)
            val passwordBytes = HexCodec.toBytes(passwordChars)
            Arrays.fill(passwordChars, '\u0000')
            val hexChars = HexCodec.toHexChars(passwordBytes)
            Arrays.fill(passwordBytes, 0.toByte())
            val hexBytes = HexCodec.toBytes(hexChars)
            Arrays.fill(hexChars, '\u0000')
            hexBytes
        } else {
            // With an empty field the presenter still receives a non-null, zero-length array.
            ByteArray(0)
        }
    }

    /**
     * Finishes the activity with RESULT_CANCELED (0), as opposed to the code used by
     * finishWithSuccess.
     */
    private fun finishFlow() {
        lifecycleScope.launchWhenCreated {
            setResultAndFinish(Activity.RESULT_CANCELED)
        }
    }

    private fun setupForgotPassword() {
        // The button is made visible here, so it shows only after initView has run.
        requireView().findViewById<Button>(R.id.buttonForgotPassword).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                presenter.onForgotPasswordClick()
            }
        }
    }

    private fun setupGoogleButton() {
        requireView().findViewById<MaterialButton>(R.id.sign_in_with_google_button).setOnClickListener {
            presenter.onGoogleSignInClick()
        }
    }

    /**
     * Wires up all input listeners. Each looks its view up with requireView, so this must run
     * after the view exists.
     */
    private fun setupListeners() {
        setupPasswordEditor()
        setupForgotPassword()
        setupLoginButton()
        setupEmailWatcher()
    }

    private fun setupEmailWatcher() {
        requireView().findViewById<TextView>(R.id.editTextLogin).addTextChangedListener(
            object : TextWatcher {
                override fun afterTextChanged(text: Editable?) {
                    // Every edit passes the whole current text to the presenter, not just the
                    // changed range.
                    presenter.onEmailChanged(text.toString())
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    //empty override
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    //empty override
                }
            })
    }

    /**
     * The lambda receives the field's text. When it returns false, the validator is given the
     * empty-password error resource.
     */
    private fun isPasswordValid() = passwordValidationManager.validate(R.string.error_empty_password) {
        isPasswordNotEmpty(it)
    }

    private fun isPasswordNotEmpty(password: String) = !TextUtils.isEmpty(password)

    private fun isEmailValid() = isEmailFieldValid(emailValidationManager)

    /**
     * Shared by the login field and the reset-password dialog, which passes its own validator.
     */
    private fun isEmailFieldValid(validator: FieldValidator) = validator.validate(R.string.error_incorrect_format ) {
        isEmailFormatValid(it)
    }

    /**
     * The emptiness check short-circuits, so EmailValidator never sees an empty string.
     */
    private fun isEmailFormatValid(email: String) =
        !TextUtils.isEmpty(email) && EmailValidator.isValid(email)

    private fun setupLoginButton() {
        requireView().findViewById<MaterialButton>(R.id.login_button).setOnClickListener {
            // Because of the short-circuit, the password is not validated at all when the email
            // check fails.
            if (isEmailValid() && isPasswordValid()) {
                // Reading the bytes also clears the password field, before the presenter is
                // called.
                val password = getPasswordBytes()
                presenter.onLoginClick(password)
                val passwordTextField =
                    requireView().findViewById<MaterialEditText>(R.id.editTextPassword)
                // Puts masking back on the password field, whatever transformation it had before.
                passwordTextField.transformationMethod = PasswordTransformationMethod()
                // Called after onLoginClick has received the password bytes, so the presenter gets
                // the credentials first.
                presenter.onLoginRequested()
            }
        }
    }

    /**
     * Must run before showProgressDialog or hideProgressDialog, which read this lateinit field.
     */
    private fun createProgressDialog() {
        progressDialogBuilder = ProgressDialogBuilder(
            resources.getString(R.string.progressdialog_login)
        )
    }

    private fun setupSignInButtons() {
        setupGoogleButton()
        setupAppleButton()
    }

    private fun setupSecureWindow() {
        // Sets FLAG_SECURE, which keeps the window out of screenshots and non-secure displays,
        // only when the app setting asks for it.
        if (AppSettings.getInstance().isSecureScreenEnabled()) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    private fun clearSecureFlag() {
        // Cleared unconditionally, even when setupSecureWindow never set the flag.
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    private fun setupAppleButton() {
        requireView().findViewById<MaterialButton>(R.id.sign_in_with_apple_button).setOnClickListener {
            presenter.onAppleSignInClick()
        }
    }

    private fun initActionBar() {
        with(requireView().findViewById<AppCompatTextView>(R.id.action_bar_title)) {
            text = getString(R.string.log_in)
        }
        // The toolbar back arrow goes to the presenter, just like the system back callback
        // registered in onAttach.
        requireView().findViewById<AppCompatImageView>(R.id.action_bar_back_button).setOnClickListener {
            presenter.onBackPressed()
        }
    }

    private fun initValidators() {

        emailValidationManager = FieldValidator(requireView().findViewById<MaterialEditText>(R.id.editTextLogin))
        passwordValidationManager = FieldValidator(requireView().findViewById<MaterialEditText>(R.id.editTextPassword))
    }

    private fun setResultAndFinish(resultCode: Int) {
        val activity = requireActivity()
        // The result has to be set before finish so the caller receives this code.
        activity.setResult(resultCode)
        activity.finish()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Tied to this fragment's lifecycle, so the callback only intercepts back presses while
        // the fragment is started and is removed when it is destroyed. It is created disabled and
        // then enabled straight away.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this,
            false) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun navigateUp() {
        // Every AuthView method wraps its work in launchWhenCreated, which suspends the block
        // until the lifecycle is at least CREATED. Here popBackStack returns false when there is
        // nothing to pop, and the whole activity is then finished as cancelled.
        lifecycleScope.launchWhenCreated {
            if (!findNavController().popBackStack()) {
                finishFlow()
            }
        }
    }

    override fun finishWithSuccess() {
        lifecycleScope.launchWhenCreated {
            // Code 1, which differs from the RESULT_CANCELED (0) that finishFlow sets.
            setResultAndFinish(1)
        }
    }

    override fun updateInputFieldsEnabling(enabled: Boolean) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<MaterialEditText>(R.id.editTextLogin).isEnabled = enabled
            requireView().findViewById<MaterialEditText>(R.id.editTextPassword).isEnabled = enabled
        }
    }

    override fun showTeamRequestSetupScreen(authResponseModel: AuthResponseModel) {
        // The team setup screen returns its answer under team_setup_request_result_key, which
        // onViewCreated observes.
        lifecycleScope.launchWhenCreated {
            findNavController().navigate(
                AuthLoginDirections.actionLoginToTeamSetupRequest(authResponseModel)
            )
        }
    }

    override fun updateEmailField(email: String) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<MaterialEditText>(R.id.editTextLogin).apply {
                // Re-enables the field as well, so the email can be set and edited even after
                // updateInputFieldsEnabling(false).
                isEnabled = true
                setText(email)
            }
        }
    }

    override fun showProgressDialog() {
        lifecycleScope.launchWhenCreated {
            // The isShowing check keeps repeated calls from stacking several dialogs.
            if (!progressDialogBuilder.isShowing) {
                progressDialogBuilder.show(context)
            }
        }
    }

    override fun hideProgressDialog() {
        lifecycleScope.launchWhenCreated {
            if (progressDialogBuilder.isShowing) {
                progressDialogBuilder.dismiss()
            }
        }
    }

    override fun showSingleSignOnSignUpScreen(
        email: String,
        firebaseToken: String,
        authMethod: Int,
        featureType: Int
    ) {
        lifecycleScope.launchWhenCreated {
            // The nested single sign-on graph is shared with showSingleSignOnSignInScreen.
            // Changing its start destination before navigating decides which first screen the same
            // action id opens. If the node is not a NavGraph, the as? cast leaves the graph
            // unchanged.
            val navController = findNavController()
            (navController.graph.findNode(R.id.single_sign_on_flow) as? NavGraph)
                ?.setStartDestination(R.id.passphraseExplanation)
            navController.navigate(
                AuthLoginDirections.actionLoginToSingleSignOnFlow().actionId,
                SsoSignUpArgs.Builder(
                    email,
                    firebaseToken,
                    authMethod,
                    featureType
                )
                    .build()
                    .toBundle()
            )
        }
    }

    override fun showErrorSnackBar(error: String) {
        lifecycleScope.launchWhenCreated {
            // When the view is already gone, no snackbar is shown and no exception is thrown.
            view?.let {
                SnackbarHelper.makeError(it.context, it, error, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun showInfoSnackBar(message: String) {
        lifecycleScope.launchWhenCreated {
            view?.let {
                SnackbarHelper.makeInfo(it.context, it, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun showUnexpectedError() {
        lifecycleScope.launchWhenCreated {
            // Unexpected errors are shown on the email field rather than in a snackbar. This
            // schedules another launchWhenCreated block.
            showEmailFieldError(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun showEmailFieldError(message: String) {
        lifecycleScope.launchWhenCreated {
            requireView().findViewById<MaterialEditText>(R.id.editTextLogin).error = message
        }
    }

    override fun showLoginBlockedDialog(errorCode: Int?) {
        lifecycleScope.launchWhenCreated {
            val dialogBuilder = AlertDialog.Builder(activity)
            // The OK button both cancels and dismisses, so cancel listeners and dismiss listeners
            // both run.
            ErrorDialogBuilder(dialogBuilder).withErrorCode(errorCode)
                .setPositiveButton(R.string.ok) { dialog: DialogInterface, _: Int ->
                    dialog.cancel()
                    dialog.dismiss()
                }
                .show()
        }
    }

    override fun showResetPasswordDialog(email: String) {
        lifecycleScope.launchWhenCreated {
            val builder = AlertDialog.Builder(activity)
            // The dialog's email field is prefilled with the email the presenter passes in.
            val layout = View.inflate(activity, R.layout.edit_text_dialog, null) as LinearLayout
            val editText = layout.findViewById<View>(R.id.editTextDialog) as MaterialEditText
            editText.setText(email)
            editText.setHint(R.string.email_hint)
            val dialog: AlertDialog = builder
                .setTitle(R.string.reset_password_dialog_title)
                .setMessage(R.string.reset_password_dialog_message)
                .setView(layout)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create()

            dialog.show()

            // The listener is attached after show(), because getButton returns null before the
            // dialog is shown. Replacing the default listener keeps the dialog open when the email
            // is invalid.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // A fresh validator around the dialog's own field, so any format error appears
                // inside the dialog and not on the login screen.
                if (isEmailFieldValid(FieldValidator(editText))) {
                    // Surrounding whitespace is trimmed before the email reaches the presenter.
                    presenter.onResetPasswordConfirmed(editText.text.toString().trim())
                    dialog.dismiss()
                }
            }
        }
    }

    override fun showNetworkError() {
        lifecycleScope.launchWhenCreated {
            showErrorSnackBar(getString(R.string.toast_internet_available))
        }
    }

    override fun showInvalidCredentialsError() {
        lifecycleScope.launchWhenCreated {
            showEmailFieldError(getString(R.string.login_registration_invalid_credentials))
        }
    }

    override fun showThrottlingError(throttlingSeconds: Int) {
        lifecycleScope.launchWhenCreated {
            // formatAsMmSs turns the remaining seconds into the text that fills the string's
            // placeholder.
            showErrorSnackBar(
                getString(
                    R.string.new_crypto_migration_security_token_throttled_mm_ss,
                    throttlingSeconds.formatAsMmSs()
                )
            )
        }
    }

    override fun showResetPasswordLinkSuccessfullySent() {
        lifecycleScope.launchWhenCreated {
            showInfoSnackBar(getString(R.string.toast_password_reset_instructions))
        }
    }

    override fun showRequireTwoFactorVerificationScreen(email: String, encodedPasswordHex: String) {
        lifecycleScope.launchWhenCreated {
            // The two-factor screen returns its result under loginRequireTwoFactorCodeResultKey,
            // which onViewCreated observes.
            findNavController().navigate(
                AuthLoginDirections.actionLoginToLoginRequireTwoFactorCode(email, encodedPasswordHex)
            )
        }
    }

    override fun startGoogleSignOnProcess(signInIntent: Intent?) {
        lifecycleScope.launchWhenCreated {
            // Does nothing if initSSO has not yet created ssoManager.
            ssoManager?.handleSignInResult(signInIntent)
        }
    }

    override fun makeFirebaseAuthManagerSignedOut() {
        lifecycleScope.launchWhenCreated {
            ssoManager?.signOut()
        }
    }

    override fun makeGoogleClientSignedOut() {
        lifecycleScope.launchWhenCreated {
            googleSignInClient?.signOut()
        }
    }

    override fun tryToAuthenticateWithGoogle() {
        lifecycleScope.launchWhenCreated {
            // The result of the sign-in intent comes back through googleSignInLauncher, which
            // forwards it to the presenter.
            googleSignInClient?.let { googleSignInLauncher.launch(it.signInIntent) }
        }
    }

    override fun tryToAuthenticateWithApple() {
        lifecycleScope.launchWhenCreated {
            ssoManager?.signIn()
        }
    }

    override fun showKeyGenerationError(message: String) {
        lifecycleScope.launchWhenCreated {
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setTitle(R.string.error_dialog_title)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    override fun showSingleSignOnSignInScreen(
        email: String,
        firebaseToken: String,
        authMethod: Int,
        isLinking: Boolean,
    ) {
        lifecycleScope.launchWhenCreated {
            // Same approach as showSingleSignOnSignUpScreen, but it starts the nested graph at
            // singleSignOnSignIn and adds the linking flag to the arguments.
            val navController = findNavController()
            (navController.graph.findNode(R.id.single_sign_on_flow) as? NavGraph)
                ?.setStartDestination(R.id.singleSignOnSignIn)
            navController.navigate(
                AuthLoginDirections.actionLoginToSingleSignOnFlow().actionId,
                SingleSignOnSignInArgs.Builder(
                    email,
                    firebaseToken,
                    authMethod
                )
                    .setIsLinkingKey(isLinking)
                    .build()
                    .toBundle()
            )
        }
    }

    override fun initView() {
        // Order matters: the secure flag is set before anything is drawn, and the validators exist
        // before the login button listener that uses them is attached. The progress dialog builder
        // is created last.
        lifecycleScope.launchWhenCreated {
            setupSecureWindow()
            initActionBar()
            initValidators()
            setupListeners()
            setupSignInButtons()
            createProgressDialog()
        }
    }

    override fun onDestroy() {
        clearSecureFlag()
        // The isInitialized guard covers a fragment destroyed before the initView block ever ran.
        if (::progressDialogBuilder.isInitialized && progressDialogBuilder.isShowing) {
            progressDialogBuilder.dismiss()
        }
        super.onDestroy()
    }

    override fun initSSO() {
        // Creates the SSO manager with the presenter as its callback target and signs out of both
        // the manager and the Google client before any sign-in is attempted from this screen.
        lifecycleScope.launchWhenCreated {
            val activity = requireActivity()
            ssoManager = SocialSignInManager(activity, presenter)
            ssoManager?.signOut()
            googleSignInClient = ssoManager?.googleSignInClient
            googleSignInClient?.signOut()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Results from later screens arrive through this entry's saved state. Each key is removed
        // after it is handled, so the same value is not delivered again when the LiveData is
        // observed anew, for example after the view is recreated.
        findNavController().currentBackStackEntry?.let { it ->
            it.savedStateHandle.getLiveData<AuthResponseModel>("team_setup_request_result_key").observe(
                viewLifecycleOwner
            ) { authResponseModel ->
                presenter.onTeamSetupResult(authResponseModel)
                findNavController().currentBackStackEntry?.savedStateHandle?.remove<AuthResponseModel>("team_setup_request_result_key")
            }
        }
        findNavController().currentBackStackEntry?.let { it ->
            it.savedStateHandle.getLiveData<Login2faAuthResponseModel>(
                "loginRequireTwoFactorCodeResultKey").observe(
                viewLifecycleOwner
            ) { login2faAuthResponseModel ->
                presenter.on2faResult(login2faAuthResponseModel)
                // Removes the key through the captured entry, while the team-setup observer above
                // looks the current entry up again.
                it.savedStateHandle.remove<Login2faAuthResponseModel>("loginRequireTwoFactorCodeResultKey")
            }
        }
    }
}
