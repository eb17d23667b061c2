/*
 * Sends the finished text to the fragment's presenter after each edit, ignoring the before and
 * during callbacks.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.text.Editable
import android.text.TextWatcher

class CodeEditTextWatcher(private val fragment: NewCryptoCodeFragment) : TextWatcher {
    /**
     * A null Editable reaches the presenter as the string "null", because toString is called on a
     * nullable value.
     */
    override fun afterTextChanged(s: Editable?) = fragment.presenter.onCodeEdit(s.toString())

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
