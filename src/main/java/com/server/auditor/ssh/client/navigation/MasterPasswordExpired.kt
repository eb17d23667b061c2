/*
 * Fragment that asks for an email and a master password or passphrase so the user can unlock
 * again, and offers logout instead; the logic lives in a presenter built from the navigation email
 * argument. Unlock validates both fields, passes the password bytes to the presenter and then
 * calls unlock. The presenter drives the screen back through the view callbacks, and each callback
 * posts its UI work through lifecycleScope. A required two-factor step navigates to another
 * screen, whose answer comes back through the back-stack saved state. The flow ends by finishing
 * the host activity with a result code.
 */
package com.server.auditor.ssh.client.navigation

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.presenters.MasterPasswordPresenter
import com.server.auditor.ssh.client.utils.EmailValidator
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.formatAsMmSs
import com.server.auditor.ssh.client.utils.mergeissue.ProgressDialogBuilder
import com.server.auditor.ssh.client.view.AuthView
import com.server.auditor.ssh.client.widget.validation.FieldValidator
import kotlinx.coroutines.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Methods overridden from AuthView are invoked by MasterPasswordPresenter; the private helpers are
 * wired up in initView, which must run before the progress dialog or field validators are used.
 */
class MasterPasswordExpired :
    MvpAppCompatFragment(R.layout.master_password_expired),
    AuthView {

    /**
     * Starts as the empty-password message; prepareViewForSso switches it to the passphrase
     * message, and validatePasswordField reads it at click time, so the switch affects every later
     * validation.
     */
    private var passwordErrorResId = R.string.error_empty_password

    private val args: MasterPasswordExpiredArgs by navArgs()
    private lateinit var emailValidationManager: FieldValidator
    private lateinit var passwordValidationManager: FieldValidator
    private lateinit var progressDialogBuilder: ProgressDialogBuilder
    private lateinit var onBackPressedCallback: OnBackPressedCallback
    /**
     * moxyPresenter builds the presenter lazily on first access, reading args.email at that point.
     */
    private val presenter by moxyPresenter {
        MasterPasswordPresenter(args.email)
    }

    private fun finishWithResult(code: Int) {
        requireActivity().run {
            setResult(code)
            finish()
        }
    }

    private fun clearSecureFlag() {
        (requireActivity())?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    // Reads the entered password, clears the field and returns it hex-encoded, wiping the intermediate buffers.
    private fun getPasswordBytes(): ByteArray {
        // The field is looked up on each call rather than cached, so it always targets the current
        // view.
        val mtPasswordInput = requireView().findViewById<MaterialEditText>(R.id.master_password_input_field)

        val charSequencePassword = mtPasswordInput.text

        // Unreachable through the unlock button, because validatePasswordField has already
        // rejected empty text; other callers would get a zero-length array.
        if (charSequencePassword.isNullOrEmpty()) {
            return ByteArray(0)
        }
        mtPasswordInput.setText(null)

        val passwordChars = CharArray(charSequencePassword.length)
        charSequencePassword.getChars(0, charSequencePassword.length, passwordChars, 0)
        val passwordBytes = HexCodec.toBytes(passwordChars)
        // Each intermediate array is zero-filled as soon as the next form exists, so only the
        // returned array still holds the secret.
        passwordChars.fill('\u0000')

        val hexPasswordChars = HexCodec.toChars(passwordBytes)
        passwordBytes.fill(0)

        val hexPasswordBytes = HexCodec.toBytes(hexPasswordChars)
        hexPasswordChars.fill('\u0000')

        return hexPasswordBytes

    }

    private fun setButtonListeners() {
        val btLogout = requireView().findViewById<MaterialButton>(R.id.logout_button)
        val btUnlock = requireView().findViewById<MaterialButton>(R.id.unlock_button)

        btLogout.setOnClickListener {
            presenter.logout()
        }

        btUnlock.setOnClickListener {
            // The && short-circuits, so with a bad email the password field is neither validated
            // nor marked with an error.
            if (validateEmailField() && validatePasswordField()) {
                val passwordBytes = getPasswordBytes()
                // setPassword must precede unlock so the presenter already holds the bytes when
                // unlocking starts.
                presenter.setPassword(passwordBytes)
                val mtPasswordInput = requireView().findViewById<MaterialEditText>(R.id.master_password_input_field)
                // Re-applies masking, so the password is hidden again after any toggle that had
                // revealed it.
                mtPasswordInput.transformationMethod = PasswordTransformationMethod()
                presenter.unlock()
            }
        }
    }

    private fun createProgressDialog() {
        progressDialogBuilder =
            ProgressDialogBuilder(resources.getString(R.string.progressdialog_login))
    }

    override fun noOp() {}

    override fun finishFlow() {
        lifecycleScope.launch {
            // Result code for an aborted flow
            finishWithResult(192)
        }
    }

    override fun finishFlowWithSuccess() {
        lifecycleScope.launch {
            // Result code for a successfully finished flow
            finishWithResult(191)
        }
    }

    private fun applySecureFlag() {
        (requireActivity())
            ?.takeIf {
                // The secure flag is set only when the app setting is on, while clearSecureFlag in
                // onDestroy clears it unconditionally.
                AppSettings.getInstance().isSecureScreenEnabled
            }
            ?.window
            ?.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

    }

    private fun initValidationManagers() {
        emailValidationManager =
            FieldValidator(requireView().findViewById(R.id.email_input_field))
        passwordValidationManager =
            FieldValidator(requireView().findViewById(R.id.master_password_input_field))
    }

    fun showErrorSnackBar(error: String) {
        lifecycleScope.launch {
            // If the view is already gone when the coroutine runs, no snackbar is shown and
            // nothing fails.
            view?.let {
                SnackbarHelper
                    .make(
                        it.context,
                        it,
                        error,
                        Snackbar.LENGTH_LONG
                    ).show()
            }
        }
    }

    override fun showLoginIsBlocked(seconds: Int?) {
        lifecycleScope.launch {
            // Without a seconds value the generic try-later text is used; with one, the remaining
            // time is formatted as minutes and seconds into the message.
            showPasswordFieldError(
                seconds?.let {
                    getString(
                        R.string.new_crypto_migration_security_token_throttled_mm_ss,
                        it.formatAsMmSs()
                    )
                } ?: getString(R.string.new_crypto_migration_security_token_throttled_later)
            )
        }
    }

    private fun updateUnsyncedDataInfo() {
        lifecycleScope.launch {
            val tvUnsyncedDataValue = requireView().findViewById<TextView>(R.id.lost_data_value)
            val info = presenter.getLostDataInfo()
            tvUnsyncedDataValue.text = info

        }
    }

    private fun validateEmailField(): Boolean {
        // Empty text fails before EmailValidator is consulted, and the same incorrect-format
        // message is shown in both cases.
        return emailValidationManager.validate(R.string.error_incorrect_format) { editable ->
            !TextUtils.isEmpty(editable) && EmailValidator.isValid(editable)
        }
    }

    private fun validatePasswordField(): Boolean {
        return passwordValidationManager.validate(passwordErrorResId) { editable ->
            !TextUtils.isEmpty(editable)
        }
    }

    override fun showPasswordFieldError(message: String) {
        lifecycleScope.launch {
            requireView().findViewById<MaterialEditText>(R.id.master_password_input_field)
                .error = message
        }
    }

    override fun showUserScheduledToDeleteDialog(message: String) {
        lifecycleScope.launch {
            AlertDialog.Builder(requireActivity())
                .setMessage(message)
                .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                .setCancelable(false)
                .show()
        }
    }

    override fun showProgressDialog() {
        lifecycleScope.launch {
            // Guarding on isShowing keeps repeated presenter calls from stacking several dialogs.
            if (!progressDialogBuilder.isShowing)
                progressDialogBuilder.show(context)
        }
    }

    override fun hideProgressDialog() {
        lifecycleScope.launch {
            if (progressDialogBuilder.isShowing)
                progressDialogBuilder.dismiss()
        }
    }

    override fun showNetworkError() {
        lifecycleScope.launch {
            showErrorSnackBar(getString(R.string.toast_internet_available))
        }
    }

    override fun showInvalidPasswordError() {
        lifecycleScope.launch {
            showPasswordFieldError(getString(R.string.incorrect_password))
        }
    }

    override fun showInvalidPassphraseError() {
        lifecycleScope.launch {
            showPasswordFieldError(getString(R.string.incorrect_passphrase))
        }
    }

    override fun showUnexpectedError() {
        lifecycleScope.launch {
            showPasswordFieldError(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun makeLogout() {
        lifecycleScope.launch {
            LogoutHelper.logout(context)
        }
    }

    /**
     * Order matters: validators must exist before the click listeners can use them, and the
     * progress dialog builder is created here, so show/hide callbacks arriving earlier would hit
     * an uninitialized lateinit.
     */
    override fun initView() {
        lifecycleScope.launch {
            applySecureFlag()
            initValidationManagers()
            setButtonListeners()

            createProgressDialog()
            updateUnsyncedDataInfo()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with the fragment as lifecycle owner, so the callback is removed with it;
        // back presses go to the presenter instead of popping the navigation stack.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun prepareViewForSso() {
        lifecycleScope.launch {
            val title = requireView().findViewById<AppCompatTextView>(R.id.title_text)
            val wrapper = requireView().findViewById<TextInputLayout>(R.id.master_password_input_layout)
            title.text = getString(R.string.master_passphrase_enter_pass_title)
            wrapper.hint = getString(R.string.encryption_passphrase)
            // Only the error resource changes here; the already-attached validator picks it up
            // because validatePasswordField passes the current value on every call.
            passwordErrorResId = R.string.error_empty_passphrase
        }
    }

    override fun showRequireTwoFactorVerificationScreen(
        email: String,
        encodedPasswordHex: String
    ) {
        lifecycleScope.launch {
            // The two-factor screen receives the email and hex password, and its result returns
            // under the saved-state key observed in onViewCreated.
            findNavController().navigate(
                MasterPasswordExpiredDirections.actionMasterPasswordExpiredToLoginRequireTwoFactorCode(
                    email,
                    encodedPasswordHex
                )
            )
        }
    }

    override fun onDestroy() {
        clearSecureFlag()
        // isInitialized is checked because the fragment can be destroyed before the initView
        // coroutine has created the builder.
        if (::progressDialogBuilder.isInitialized && progressDialogBuilder.isShowing)
            progressDialogBuilder.dismiss()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is tied to viewLifecycleOwner, so it is re-registered for each new view and
        // stops with the view.
        findNavController().currentBackStackEntry?.savedStateHandle?.let { sshHandle ->
            sshHandle.getLiveData<Login2faAuthResponseModel>("loginRequireTwoFactorCodeResultKey")
                .observe(viewLifecycleOwner) { loginAuthResponse ->
                    presenter.onTwoFactorResult(loginAuthResponse)
                    // Removing the key after handling prevents the same two-factor result from
                    // being delivered again when the LiveData is observed anew.
                    sshHandle.remove<Login2faAuthResponseModel>("loginRequireTwoFactorCodeResultKey")
                }
        }
    }

    override fun updateEmailField(email: String) {
        lifecycleScope.launch {
            // The presenter can overwrite whatever the user typed; this runs asynchronously, so it
            // may land after other queued UI updates.
            requireView().findViewById<MaterialEditText>(R.id.email_input_field).setText(email)
        }
    }
}
