/*
 * Shows a master-password prompt, or a passphrase prompt for SSO, and acts as the passive view for
 * MasterPasswordPresenter, which is built from the email in the navigation arguments. The input is
 * checked as non-empty, encoded into a byte array and handed to the presenter along with a confirm
 * signal. Logout and back presses are also passed to the presenter. The presenter drives the
 * screen back through AuthView callbacks, each deferred with launchWhenStarted. initView must run
 * before the validator and progress dialog are used, and the two-factor screen's outcome returns
 * through back-stack saved state.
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
import com.google.android.material.textfield.TextInputLayout
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.presenters.MasterPasswordPresenter
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.formatAsMmSs
import com.server.auditor.ssh.client.utils.mergeissue.ProgressDialogBuilder
import com.server.auditor.ssh.client.view.AuthView
import com.server.auditor.ssh.client.widget.validation.FieldValidator
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class MasterPassword : MvpAppCompatFragment(R.layout.master_password), AuthView {
    /**
     * Moxy builds this lazily with the email argument, so navArguments must be readable by the
     * time the presenter is first accessed.
     */
    private val presenter by moxyPresenter {
        MasterPasswordPresenter(navArguments.email)
    }

    private lateinit var passwordValidationManager: FieldValidator
    private lateinit var backPressCallback: OnBackPressedCallback
    /**
     * Resource id of the empty-input message used by validatePassword. It starts as the password
     * message, and prepareViewForSso switches it to the passphrase one.
     */
    private var errorMessageRes: Int = R.string.error_empty_password
    private val navArguments by navArgs<MasterPasswordArgs>()
    private lateinit var progressDialogBuilder: ProgressDialogBuilder

    private fun setupButtonListeners() {
        // Each lookup uses !!, so this must run only while the fragment's view exists, which the
        // started-state deferral in initView provides.
        view?.findViewById<MaterialButton>(R.id.logout_button)!!.setOnClickListener {
            presenter.onLogoutPressed()
        }
        view?.findViewById<MaterialButton>(R.id.confirm_button)!!.setOnClickListener {
            if (validatePassword()) {
                // The presenter receives the encoded password before onConfirmPressed signals the
                // attempt. readEncodedPassword has already emptied the field by this point.
                presenter.onSetupPassword(readEncodedPassword())
                view?.findViewById<MaterialEditText>(R.id.master_password_input_field)!!.setTransformationMethod(
                    PasswordTransformationMethod()
                )
                presenter.onConfirmPressed()
            }
        }
    }

    // Converts the typed password to hex bytes, clears the field and wipes every intermediate buffer
    private fun readEncodedPassword(): ByteArray {
        val passwordString = view?.findViewById<MaterialEditText>(R.id.master_password_input_field)!!.text

        // Empty or null input returns a zero-length array and leaves the field untouched.
        if (passwordString.isNullOrEmpty()) return ByteArray(0)

        view?.findViewById<MaterialEditText>(R.id.master_password_input_field)!!.text = null
        val passwordCharArray = CharArray(passwordString.length)
        passwordString.getChars(0, passwordString.length, passwordCharArray, 0)
        // The chars are encoded, decoded and encoded again, and each step zeroes the buffer it
        // consumed. Only the final array survives, and the caller owns it.
        val passwordEncodedOnceBytes = HexCodec.encode(passwordCharArray)
        passwordCharArray.fill(0.toChar())

        val passwordDecodedBytes = HexCodec.decode(passwordEncodedOnceBytes)
        passwordEncodedOnceBytes.fill(0)

        val passwordEncodedTwiceBytes = HexCodec.encode(passwordDecodedBytes)
        passwordDecodedBytes.fill(0.toChar())

        return passwordEncodedTwiceBytes
    }

    private fun createProgressDialog() {
        progressDialogBuilder = ProgressDialogBuilder(resources.getString(R.string.progressdialog_login))
    }

    private fun applySecureFlagIfEnabled() {
        // FLAG_SECURE keeps this window out of screenshots and non-secure displays. It is set only
        // when the app setting is on.
        if (AppSettings.getInstance().isSecureFlagEnabled) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    private fun clearSecureFlag() {
        requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun initPasswordValidationManager() {
        passwordValidationManager =
            FieldValidator(view?.findViewById(R.id.master_password_input_field))
    }

    private fun validatePassword(): Boolean {
        // Passes only when the field text is non-empty. The validator is given errorMessageRes as
        // the message for a failure.
        return passwordValidationManager.validate(errorMessageRes) { input: String -> !TextUtils.isEmpty(input) }
    }

    private fun finishFlow(resultCode: Int) {
        // Sets the result on the host activity and closes the whole activity, not just this
        // fragment.
        requireActivity().setResult(resultCode)
        requireActivity().finish()
    }

    override fun updateEmailField(email: String) {
        // skip
    }

    override fun showNetworkError() {
        // The block waits until the lifecycle reaches STARTED, so a presenter callback that
        // arrives while the fragment is stopped is applied on return.
        lifecycleScope.launchWhenStarted {
            showErrorSnackBar(getString(R.string.toast_internet_available))
        }
    }

    override fun showInvalidPasswordError() {
        lifecycleScope.launchWhenStarted {
            showPasswordFieldError(getString(R.string.incorrect_password))
        }
    }

    override fun showInvalidPassphraseError() {
        lifecycleScope.launchWhenStarted {
            showPasswordFieldError(getString(R.string.incorrect_passphrase))
        }
    }

    override fun showLoginIsBlocked(seconds: Int?) {
        lifecycleScope.launchWhenStarted {
            // When seconds are given, the throttled message includes them as formatted by
            // formatAsMmSs. A null count falls back to the generic try-later text.
            val errorMessage = seconds?.let {
                getString(R.string.new_crypto_migration_security_token_throttled_mm_ss, it.formatAsMmSs())
            } ?: run {
                getString(R.string.new_crypto_migration_security_token_throttled_later)
            }
            showPasswordFieldError(errorMessage)
        }
    }

    override fun showUnexpectedError() {
        lifecycleScope.launchWhenStarted {
            showPasswordFieldError(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun onNoOp() {
        // nothing
    }

    override fun prepareViewForSso() {
        lifecycleScope.launchWhenStarted {
            view?.findViewById<AppCompatTextView>(R.id.title_text)!!.text =
                getString(R.string.request_passphrase)
            view?.findViewById<TextView>(R.id.master_password_description)!!.text =
                getString(R.string.set_changed_passphrase)
            view?.findViewById<TextInputLayout>(R.id.master_password_input_layout)!!.hint =
                getString(R.string.encryption_passphrase)


            // From here on, an empty input reports the passphrase message.
            errorMessageRes = R.string.error_empty_passphrase
        }
    }

    override fun showUserScheduledToDeleteDialog(message: String) {
        lifecycleScope.launchWhenStarted {
            val alertDialogBuilder = AlertDialog.Builder(requireActivity())
            alertDialogBuilder.setMessage(message)
                .setPositiveButton(R.string.ok) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .setCancelable(false)
                .show()
        }
    }

    override fun makeLogout() {
        lifecycleScope.launchWhenStarted {
            LogoutHelper.logout(context)
        }
    }

    override fun initView() {
        lifecycleScope.launchWhenStarted {
            applySecureFlagIfEnabled()
            initPasswordValidationManager()
            setupButtonListeners()
            createProgressDialog()
        }
    }

    override fun showProgressDialog() {
        lifecycleScope.launchWhenStarted {
            // The isShowing checks keep repeated show calls from opening a second dialog and stop
            // hide from dismissing a dialog that isn't shown.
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

    override fun showPasswordFieldError(message: String) {
        lifecycleScope.launchWhenStarted {
            view?.findViewById<MaterialEditText>(R.id.master_password_input_field)!!.error = message
        }
    }

    override fun finishFlowWithSuccess() {
        lifecycleScope.launchWhenStarted {
            // Success ends the activity with result code 191, while finishFlow below uses 192.
            finishFlow(191)
        }
    }

    override fun finishFlow() {
        lifecycleScope.launchWhenStarted {
            finishFlow(192)
        }
    }

    override fun showRequireTwoFactorVerificationScreen(email: String, encodedPasswordHex: String) {
        lifecycleScope.launchWhenStarted {
            // Passes the email and the hex password to the two-factor screen. Its result comes
            // back through the saved-state observer set up in onViewCreated.
            val action = MasterPasswordDirections.actionMasterPasswordToLoginRequireTwoFactorCode(
                email,
                encodedPasswordHex
            )
            findNavController().navigate(action)
        }
    }

    fun showErrorSnackBar(error: String) {
        lifecycleScope.launchWhenStarted {
            view?.let {
                SnackbarHelper.make(it.context, it, error, 0).show()
            }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // addCallback(this) ties the callback to this fragment's lifecycle, so back presses go to
        // the presenter instead of default handling while the fragment is active.
        backPressCallback = requireActivity()
            .onBackPressedDispatcher
            .addCallback(this) { presenter.onBackPressed() }
        backPressCallback.isEnabled = true
    }

    override fun onDestroy() {
        clearSecureFlag()
        // The isInitialized check is needed because the deferred block in initView may never have
        // run before destruction.
        if (::progressDialogBuilder.isInitialized && progressDialogBuilder.isShowing) {
            progressDialogBuilder.dismiss()
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val currentBackStackEntry = findNavController().currentBackStackEntry
        currentBackStackEntry?.let {currentBackStackEntry ->
            val savedStateHandle = currentBackStackEntry.savedStateHandle
            // The two-factor screen writes its result under this key in this entry's saved state,
            // and the observer follows the view lifecycle.
            savedStateHandle.getLiveData<Login2faAuthResponseModel>("loginRequireTwoFactorCodeResultKey")
                .observe(viewLifecycleOwner) { result ->
                    presenter.onTwoFactorLoginAttempt(result)
                    // Removing the key after handling stops LiveData from delivering the same
                    // result again when the view is recreated and observes anew.
                    savedStateHandle.remove<Login2faAuthResponseModel>("loginRequireTwoFactorCodeResultKey")
                }
        }
    }
}
