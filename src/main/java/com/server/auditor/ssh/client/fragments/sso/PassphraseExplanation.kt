package com.server.auditor.ssh.client.fragments.sso

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R

/**
 * First screen of a single sign-on sign-up: says what the encryption passphrase is for, then
 * goes on to set it, with the flow's arguments.
 */
class PassphraseExplanation : Fragment(R.layout.passphrase_explanation) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.continue_button).setOnClickListener {
            findNavController().navigate(R.id.action_passphraseExplanation_to_singleSignOnSignUp, arguments)
        }
    }
}
