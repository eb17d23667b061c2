/*
 * The fragment takes the activity's NewCryptoViewModel, so it talks to the same presenter as the
 * other wizard screens, and it registers with it once its view exists; the presenter then calls
 * initViews to wire the inputs and buttons. Every later call reaches its views through the
 * nullable view, so a call that arrives after the view is gone does nothing.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.widget.PasswordStrengthBar

/**
 * The code the cloud service sent (checked once whole; sent again after its cool-down), then the
 * account's password with its strength.
 */
class NewCryptoCodeFragment : Fragment(R.layout.new_crypto_code_fragment_layout),
    NewCryptoCheckingSetupPresenter.CodeView {

    lateinit var presenter: NewCryptoCheckingSetupPresenter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping to requireActivity shares the presenter; a fragment scope would give this screen
        // a presenter of its own.
        presenter = ViewModelProvider(requireActivity()).get(NewCryptoViewModel::class.java)
        presenter.onCodeViewCreated(this)
    }

    override fun initViews() {
        val view = requireView()
        view.findViewById<EditText>(R.id.code_input).apply {
            addTextChangedListener(CodeCheckTextWatcher(this@NewCryptoCodeFragment))
            addTextChangedListener(CodeEditTextWatcher(this@NewCryptoCodeFragment))
        }
        view.findViewById<EditText>(R.id.password_input)
            .addTextChangedListener(PasswordTextWatcher(this))
        view.findViewById<View>(R.id.resend_button).setOnClickListener { presenter.onResendCodeClick() }
        view.findViewById<View>(R.id.continue_button).setOnClickListener { presenter.onContinueClick() }
    }

    override fun showCodeError(message: String?) {
        view?.findViewById<TextView>(R.id.code_error)?.apply {
            // A null message clears the text and hides it in one step.
            text = message
            isVisible = message != null
        }
    }

    override fun showCodeAccepted() {
        // The password part appears only once the code is accepted, and focus moves to the
        // password input.
        view?.findViewById<View>(R.id.password_group)?.isVisible = true
        view?.findViewById<View>(R.id.password_input)?.requestFocus()
    }

    override fun showPasswordStrength(strength: Strength, strongEnough: Boolean) {
        view?.findViewById<PasswordStrengthBar>(R.id.password_strength_bar)?.setStrength(strength)
        // The strength note goes through showPasswordError, which makes it visible, so the note
        // and any password error share one text view.
        showPasswordError(getString(if (strongEnough) R.string.new_crypto_password_strong else R.string.new_crypto_password_weak))
    }

    override fun showPasswordError(message: String) {
        view?.findViewById<TextView>(R.id.password_error)?.apply {
            text = message
            isVisible = true
        }
    }

    override fun setContinueEnabled(enabled: Boolean) {
        view?.findViewById<View>(R.id.continue_button)?.isEnabled = enabled
    }

    override fun updateResendButton(secondsLeft: Int) {
        view?.findViewById<MaterialButton>(R.id.resend_button)?.apply {
            // For example, 42 disables the button and puts 42 into the countdown label; only 0
            // enables it, with the plain label.
            isEnabled = secondsLeft == 0
            text = if (secondsLeft == 0) getString(R.string.new_crypto_resend_code)
            else getString(R.string.new_crypto_resend_code_in, secondsLeft)
        }
    }
}
