/*
 * After each edit, passes the password field's content to the presenter as a byte array produced
 * through HexCodec, without ever creating a String from the text.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.text.Editable
import android.text.TextWatcher
import com.server.auditor.ssh.client.crypto.HexCodec
import java.util.Arrays

class PasswordTextWatcher(private val fragment: NewCryptoCodeFragment) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // With a null Editable, the presenter is not called.
        if (s != null) {
            // Converts the entered characters to bytes, wiping every intermediate buffer.
            val buffer = CharArray(s.length)
            s.getChars(0, s.length, buffer, 0)
            val fromHEX = HexCodec.encode(buffer)
            Arrays.fill(buffer, 0.toChar())
            val toHEX = HexCodec.decode(fromHEX)
            Arrays.fill(fromHEX, 0)
            val hexBytes = HexCodec.encode(toHEX)
            Arrays.fill(toHEX, 0.toChar())
            // This final array is not wiped here, so the presenter holds the only remaining copy.
            fragment.presenter.onPasswordEdit(hexBytes)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
