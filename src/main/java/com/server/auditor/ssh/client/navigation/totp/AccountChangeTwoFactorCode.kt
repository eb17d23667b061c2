/*
 * Reads a two-factor code, hands it to the activity-scoped AccountChangeViewModel, and reacts to
 * the outcome the view model posts. Confirm is disabled while a code is pending and re-enabled by
 * whatever outcome arrives. Each outcome is consumed by setting the LiveData back to null.
 */
package com.server.auditor.ssh.client.navigation.totp

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.AccountChangeViewModel
import com.server.auditor.ssh.client.navigation.ChangePassword

/**
 * The two-factor code step of a change of password or e-mail, as the log-in's code step asks it:
 * the code goes with the pending change; a wrong one shows its error, the change done ends the
 * screen's activity with RESULT_OK.
 */
abstract class AccountChangeTwoFactorCode : Fragment(R.layout.totp_2fa_enter_code_layout) {

    /**
     * The view model is scoped to the activity, so this step shares the same instance, and the
     * pending change it holds, with the activity's other screens.
     */
    private val viewModel by activityViewModels<AccountChangeViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.action_bar_title).setText(R.string.totp_2fa_enter_code_title)
        view.findViewById<View>(R.id.action_bar_back_button).setOnClickListener { findNavController().navigateUp() }
        view.findViewById<TextView>(R.id.totp_2fa_enter_code_description).setText(R.string.please_enter_your_otp_code)
        view.findViewById<View>(R.id.confirm_button).setOnClickListener { onConfirmClicked(it) }
        // The observer is tied to the view's lifecycle, so a recreated view gets a fresh one. Null
        // values are skipped, which covers the reset that onOutcome makes.
        viewModel.outcome.observe(viewLifecycleOwner) { outcome -> outcome?.let { onOutcome(it) } }
    }

    private fun codeLayout() = requireView().findViewById<TextInputLayout>(R.id.totp_2fa_code_input_layout)

    private fun onConfirmClicked(button: View) {
        val code = requireView().findViewById<TextView>(R.id.totp_2fa_code_input_field).text.toString().trim()
        // A code of only spaces trims to empty and shows the required-field error without sending
        // anything.
        if (code.isEmpty()) {
            codeLayout().error = getString(R.string.required_field)
        } else {
            codeLayout().error = null
            // Disabling the button means a code is sent only once per press. onOutcome turns it
            // back on.
            button.isEnabled = false
            viewModel.sendCode(code)
        }
    }

    private fun onOutcome(outcome: AccountChangeViewModel.Outcome) {
        // The outcome is cleared first because LiveData hands its last value to each new observer;
        // without this, a recreated view would handle the same outcome again. The null set here is
        // dispatched too and is ignored by the null check in onViewCreated.
        viewModel.outcome.value = null
        requireView().findViewById<View>(R.id.confirm_button).isEnabled = true
        when (outcome) {
            // Changed ends the activity through ChangePassword.finishChanged. The listed failures
            // show their text as the code field's error, and any other outcome is ignored.
            AccountChangeViewModel.Outcome.Changed -> ChangePassword.finishChanged(requireActivity())
            AccountChangeViewModel.Outcome.CodeInvalid -> codeLayout().error = getString(R.string.otp_invalid_error)
            is AccountChangeViewModel.Outcome.EmailRefused -> codeLayout().error = outcome.message
            is AccountChangeViewModel.Outcome.Failed -> codeLayout().error = outcome.message
            else -> Unit
        }
    }
}
