/*
 * Checks the form, then hands the trimmed e-mail and the password's hex to the activity-scoped
 * AccountChangeViewModel and reacts to each outcome it publishes. Because the ViewModel is shared
 * with the activity, the pending change survives navigation to the code step.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.utils.EmailValidator

/**
 * The change of the account's e-mail: the new e-mail and the account's password. A two-factor
 * account goes on to the code step; the change done, the screen's activity ends with RESULT_OK.
 */
class ChangeEmail : Fragment(R.layout.change_email_fragment) {

    private val viewModel by activityViewModels<AccountChangeViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.action_bar_title).setText(R.string.change_email_btn)
        view.findViewById<View>(R.id.action_bar_back_button).setOnClickListener { requireActivity().finish() }
        view.findViewById<View>(R.id.change_button).setOnClickListener { onChangeClicked(it) }
        // Null values are skipped, because onOutcome clears the value after handling it; a view
        // created again does not replay an outcome already handled.
        viewModel.outcome.observe(viewLifecycleOwner) { outcome -> outcome?.let { onOutcome(it) } }
    }

    private fun email() = requireView().findViewById<EditText>(R.id.new_email_field)

    private fun password() = requireView().findViewById<EditText>(R.id.current_password_field)

    private fun onChangeClicked(button: View) {
        when {
            // The e-mail format is checked before the password, so one click marks at most one
            // field.
            !EmailValidator.isValid(email().text.toString().trim()) -> email().error = getString(R.string.error_incorrect_format)
            password().text.isEmpty() -> password().error = getString(R.string.required_field)
            else -> {
                // Stays disabled until an outcome arrives, so a second tap cannot start a parallel
                // change.
                button.isEnabled = false
                viewModel.changeEmail(email().text.toString().trim(), ChangePassword.hex(password()))
            }
        }
    }

    private fun onOutcome(outcome: AccountChangeViewModel.Outcome) {
        // Cleared before acting, so the same outcome is not handled again when this fragment's
        // view returns after the code step.
        viewModel.outcome.value = null
        requireView().findViewById<View>(R.id.change_button).isEnabled = true
        // CodeInvalid falls into the else branch and only re-enables the button.
        when (outcome) {
            AccountChangeViewModel.Outcome.Changed -> ChangePassword.finishChanged(requireActivity())
            AccountChangeViewModel.Outcome.CodeRequired -> findNavController().navigate(R.id.changeEmailRequireTwoFactorCode)
            AccountChangeViewModel.Outcome.PasswordDenied -> password().error = getString(R.string.incorrect_password)
            is AccountChangeViewModel.Outcome.EmailRefused -> email().error = outcome.message
            is AccountChangeViewModel.Outcome.Failed -> ChangePassword.showSnackbar(requireView(), outcome.message)
            else -> Unit
        }
    }
}
