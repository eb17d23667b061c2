/*
 * Forwards every in-progress text change to the fragment's presenter as a code check, ignoring the
 * other two callbacks.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.text.Editable
import android.text.TextWatcher

class CodeCheckTextWatcher(private val fragment: NewCryptoCodeFragment) : TextWatcher {

    /**
     * A null sequence reaches the presenter as the string "null", because toString is called on a
     * nullable value.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = fragment.presenter.onCodeCheck(s.toString())

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
}
