package com.server.auditor.ssh.client.widget.validation

import androidx.annotation.StringRes
import com.rengwuxian.materialedittext.MaterialEditText

/**
 * Checks a text field's content; when the check fails the field shows the given error.
 */
class FieldValidator(private val field: MaterialEditText?) {

    fun validate(@StringRes errorRes: Int, check: (String) -> Boolean): Boolean {
        val editText = field ?: return false
        val valid = check(editText.text?.toString() ?: "")
        editText.error = if (valid) null else editText.context.getString(errorRes)
        return valid
    }
}
