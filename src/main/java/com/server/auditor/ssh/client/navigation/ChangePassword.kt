/*
 * Passes each edit of the new-password field to a PasswordBreachChecker. Its callbacks update the
 * strength bar and warning and control the change button, which is enabled only once the required
 * score is reported. A click sends the hex of both passwords to the activity-scoped
 * AccountChangeViewModel, and the outcome observer resets the button and handles each result. The
 * companion helpers are shared with the e-mail change screen, which encodes its password, finishes
 * and shows failures the same way.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppComponents
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.interactor.PasswordBreachChecker
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.repositories.account.LocalAccountRepository
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.widget.PasswordStrengthBar
import kotlinx.coroutines.launch

/**
 * The change of the account's password: the current password and a new one, whose strength shows
 * as the sign-up shows it; a new one below the required score is marked too weak and cannot be
 * sent. A two-factor account goes on to the code step; the change done, the screen's activity
 * ends with RESULT_OK.
 */
class ChangePassword : Fragment(R.layout.change_password_fragment), PasswordBreachChecker.Callback {

    private val viewModel by activityViewModels<AccountChangeViewModel>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.action_bar_title).setText(R.string.change_password_btn)
        view.findViewById<View>(R.id.action_bar_back_button).setOnClickListener { requireActivity().finish() }
        // The checker calls back into this fragment, so each callback checks the view for null; a
        // result can arrive after the view is gone.
        val checker = PasswordBreachChecker(this, AppComponents.ioDispatcher, LocalAccountRepository(AppSettings.getInstance()))
        newPassword().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val email = AppSettings.getInstance().apiKey?.username.orEmpty()
                // Each edit starts a new measurement in the view's lifecycle scope, which is
                // cancelled with the view. The account e-mail is passed along as the only extra
                // input, or an empty string when no API key is stored.
                viewLifecycleOwner.lifecycleScope.launch { checker.measurePasswordStrength(hex(newPassword()), listOf(email)) }
            }
        })
        view.findViewById<View>(R.id.change_button).apply {
            // Starts disabled, so nothing can be sent until the checker reports the required
            // score.
            isEnabled = false
            setOnClickListener { onChangeClicked(it) }
        }
        viewModel.outcome.observe(viewLifecycleOwner) { outcome -> outcome?.let { onOutcome(it) } }
    }

    private fun currentPassword() = requireView().findViewById<EditText>(R.id.current_password_field)

    private fun newPassword() = requireView().findViewById<EditText>(R.id.new_password_field)

    private fun onChangeClicked(button: View) {
        when {
            // Only the current password is checked here; the new one is limited by whether the
            // button is enabled.
            currentPassword().text.isEmpty() -> currentPassword().error = getString(R.string.required_field)
            else -> {
                button.isEnabled = false
                viewModel.changePassword(hex(currentPassword()), hex(newPassword()))
            }
        }
    }

    private fun onOutcome(outcome: AccountChangeViewModel.Outcome) {
        viewModel.outcome.value = null
        // Re-enabled only when the new password is not marked too weak, so the strength check
        // still applies after a failed attempt.
        requireView().findViewById<View>(R.id.change_button).isEnabled = newPassword().error == null
        // CodeInvalid falls into the else branch and only resets the button.
        when (outcome) {
            AccountChangeViewModel.Outcome.Changed -> finishChanged(requireActivity())
            AccountChangeViewModel.Outcome.CodeRequired -> findNavController().navigate(R.id.changePasswordRequireTwoFactorCode)
            AccountChangeViewModel.Outcome.PasswordDenied -> currentPassword().error = getString(R.string.incorrect_password)
            is AccountChangeViewModel.Outcome.Failed -> showSnackbar(requireView(), outcome.message)
            else -> Unit
        }
    }

    override fun onScoreUpdated(strength: Strength) {
        view?.findViewById<PasswordStrengthBar>(R.id.password_strength_bar)?.setStrength(strength)
    }

    override fun onWarningUpdated(warning: String) {
        view?.findViewById<TextView>(R.id.password_strength_warning)?.text = warning
    }

    override fun onSuggestionsUpdated(suggestions: List<String>) {}
    /**
     * Clears a too-weak mark left from an earlier, weaker value before enabling the button.
     */
    override fun onMatchRequiredScore() {
        view ?: return
        newPassword().error = null
        requireView().findViewById<View>(R.id.change_button).isEnabled = true
    }

    override fun onWeakScore() {
        view ?: return
        requireView().findViewById<View>(R.id.change_button).isEnabled = false
        // An empty field disables the button but shows no too-weak error.
        if (newPassword().text.isNotEmpty()) {
            newPassword().error = getString(R.string.new_password_too_weak)
        }
    }

    /**
     * The breach-check callbacks do nothing here; only the strength score controls the button.
     */
    override fun onHibpCheckFinished() {}
    override fun onHibpCheckInfoIsNotAvailable() {}
    override fun onHibpCheckInfoReady() {}
    override fun onHibpCheckProcessing() {}
    override fun onHibpCheckingIsAvailable() {}
    override fun onHibpCheckingIsNotAvailable() {}
    override fun onUnableToCheckPasswordBreaches() {}

    companion object {
        /** The hex of the field's UTF-8 bytes, as the sign-in takes a password. */
        fun hex(field: EditText): ByteArray = HexCodec.stringToHex(field.text.toString()).toByteArray(Charsets.US_ASCII)

        /**
         * Sets RESULT_OK before finishing, so the calling activity learns the change succeeded;
         * both change screens end this way.
         */
        fun finishChanged(activity: Activity) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }

        /**
         * A long snackbar on the given view, which both change screens use for every Failed
         * outcome.
         */
        fun showSnackbar(view: View, message: String) =
            SnackbarHelper.makeSnackbar(view.context, view, message, Snackbar.LENGTH_LONG).show()
    }
}
