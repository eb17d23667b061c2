/*
 * Collects a one-time two-factor code during login. Every edit, confirm tap and back press goes to
 * a presenter built from the navigation arguments. The presenter drives the screen back through
 * the view callbacks: enabling the confirm button, toggling a progress dialog, and showing field
 * errors, a snackbar or a sign-in-blocked dialog. Each callback runs inside launchWhenCreated, so
 * its UI work waits until the lifecycle is at least CREATED. On success the response model is
 * stored in the previous back stack entry's saved state under the companion key, and the screen
 * pops itself.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.auth.Login2faAuthResponseModel
import com.server.auditor.ssh.client.contracts.auth.TwoFactorCodeView
import com.server.auditor.ssh.client.keyboard.KeyboardUtils
import com.server.auditor.ssh.client.presenters.auth.LoginRequireTwoFactorCodePresenter
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.mergeissue.ErrorDialogBuilder
import com.server.auditor.ssh.client.utils.mergeissue.ProgressDialogBuilder
import kotlinx.android.synthetic.main.totp_2fa_enter_code_layout.*
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class LoginRequireTwoFactorCode : MvpAppCompatFragment(
        R.layout.totp_2fa_enter_code_layout
), TwoFactorCodeView {

    companion object {
        /**
         * The previous destination reads the result from its own savedStateHandle under this exact
         * string, so both sides must use the same key.
         */
        const val LOGIN_REQUIRE_TWO_FACTOR_CODE_RESULT_KEY =
                "loginRequireTwoFactorCodeResultKey"
    }

    private val args by navArgs<LoginRequireTwoFactorCodeArgs>()

    private val presenter by moxyPresenter {
        // The hex string is handed over as the UTF-8 bytes of its characters, not as decoded
        // bytes; for example "0a" becomes the two bytes 0x30 and 0x61.
        LoginRequireTwoFactorCodePresenter(
                args.email,
                args.encodedPasswordHex.toByteArray(Charsets.UTF_8),
                args.twoFactorAuth
        )
    }

    /**
     * Assigned only in createProgressDialog during initView, which is why onDestroy checks
     * isInitialized before touching it.
     */
    private lateinit var progressDialogBuilder: ProgressDialogBuilder

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun initView() {
        // The builder is created before anything can call showProgressDialog. The watchers are
        // attached before the field takes focus, so the first typed character already reaches the
        // presenter.
        lifecycleScope.launchWhenCreated {
            initActionBar()
            createProgressDialog()
            initListeners()
            setDescription(getString(R.string.please_enter_your_otp_code))
            focusAndShowKeyboard(totp_2fa_code_input_field)
        }
    }

    private fun initActionBar() {
        action_bar_title.text = getString(R.string.totp_2fa_enter_code_title)
        action_bar_back_button.setOnClickListener { v -> onBackButtonClicked(v) }
    }

    private fun onBackButtonClicked(v: View) = presenter.onBackPressed()

    private fun initListeners() {
        // Clears any shown error as soon as the text changes, so an old message does not stay over
        // new input.
        totp_2fa_code_input_field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                lifecycleScope.launchWhenCreated {
                    totp_2fa_code_input_layout.error = null
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        totp_2fa_code_input_field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Sends the whole current text after each edit; the presenter uses it to decide
            // whether the confirm button is enabled.
            override fun afterTextChanged(s: Editable?) {
                presenter.onTwoFactorCodeChanged(s.toString())
            }
        })

        confirm_button.setOnClickListener { v -> onConfirmButtonClicked(v) }
    }

    private fun onConfirmButtonClicked(v: View) = presenter.onConfirmButtonClicked()

    private fun createProgressDialog() {
        progressDialogBuilder = ProgressDialogBuilder(resources.getString(R.string.please_waiting_dialog_title))
    }

    private fun setDescription(description: String) {
        totp_2fa_enter_code_description.text = description
    }

    private fun focusAndShowKeyboard(view: View) {
        view.requestFocus()
        KeyboardUtils.showKeyboard(activity)
    }

    override fun showEmptyTwoFactorCodeError() {
        lifecycleScope.launchWhenCreated {
            // Refocuses the input so the user lands on the field that now shows the error.
            totp_2fa_code_input_field.requestFocus()
            showErrorMessage(getString(R.string.required_field))
        }
    }

    override fun showOTPTokenError() {
        lifecycleScope.launchWhenCreated {
            showErrorMessage(getString(R.string.otp_invalid_error))
        }
    }

    override fun showInvalidPassphraseError() {
        lifecycleScope.launchWhenCreated {
            showErrorMessage(getString(R.string.login_registration_invalid_passphrase))
        }
    }

    override fun showNetworkError() {
        lifecycleScope.launchWhenCreated {
            // A network failure is not about the code itself, so it appears as a snackbar rather
            // than as an error under the field.
            showErrorSnackBar(getString(R.string.toast_internet_available))
        }
    }

    override fun showUnexpectedError() {
        lifecycleScope.launchWhenCreated {
            showErrorMessage(getString(R.string.login_registration_unexpected_error))
        }
    }

    override fun showSignInIsBlockedDialog(messageId: Int?) {
        lifecycleScope.launchWhenCreated {
            // messageId may be null and is passed through unchanged; the dialog closes only
            // through its OK button.
            ErrorDialogBuilder(AlertDialog.Builder(activity))
                    .setSignInBlockedMessage(messageId)
                    .setPositiveButton(R.string.ok) { dialog, which ->
                        dismissDialog(dialog, which)
                    }
                    .show()
        }
    }

    override fun showInvalidCredentialsError() {
        lifecycleScope.launchWhenCreated {
            showErrorMessage(getString(R.string.login_registration_invalid_credentials))
        }
    }

    override fun finishLoginRequireTwoFactorCodeFlow(login2faAuthResponseModel: Login2faAuthResponseModel) {
        lifecycleScope.launchWhenCreated {
            // Hands the result to the back stack entry, then leaves the screen
            findNavController().apply {
                // If there is no previous back stack entry, the result is not stored but
                // navigateUp still runs.
                previousBackStackEntry
                        ?.savedStateHandle
                        ?.set(LOGIN_REQUIRE_TWO_FACTOR_CODE_RESULT_KEY, login2faAuthResponseModel)
                // Runs after the result is set, so the previous destination finds it when it
                // becomes active again.
                navigateUp()
            }
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenCreated {
            findNavController().navigateUp()
        }
    }

    override fun showProgressDialog() {
        lifecycleScope.launchWhenCreated {
            progressDialogBuilder.show(requireContext())
        }
    }

    override fun hideProgressDialog() {
        lifecycleScope.launchWhenCreated {
            progressDialogBuilder.dismiss()
        }
    }

    override fun updateConfirmButtonEnabling(enabled: Boolean) {
        lifecycleScope.launchWhenCreated {
            confirm_button.isEnabled = enabled
        }
    }

    override fun showErrorMessage(errorMessage: String) {
        lifecycleScope.launchWhenCreated {
            totp_2fa_code_input_layout.error = errorMessage
        }
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
        dialog.dismiss()
    }

    fun showErrorSnackBar(message: String) {
        lifecycleScope.launchWhenCreated {
            // After the fragment's view is destroyed, view is null and no snackbar is shown.
            view?.let { view ->
                SnackbarHelper.makeSnackbar(view.context, view, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is removed when it is destroyed. The system back press goes
        // to the presenter, the same as the toolbar button, and the presenter decides whether to
        // call navigateUp.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        if (::progressDialogBuilder.isInitialized) {
            // Dismisses the progress dialog so it does not outlive the fragment that showed it.
            progressDialogBuilder.dismiss()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard that focusAndShowKeyboard opened, using whichever view currently
        // holds focus.
        activity?.let { activity ->
            KeyboardUtils.hideKeyboard(activity, activity.currentFocus)
        }
    }
}
