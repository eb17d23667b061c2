/*
 * Shows or hides the soft keyboard through the activity's InputMethodManager.
 */
package com.server.auditor.ssh.client.keyboard

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows the soft keyboard for the focused field of a screen, and hides it again.
 */
object KeyboardUtils {

    fun showKeyboard(activity: Activity?) {
        // Does nothing when the activity is null or no view has focus, since showing needs a
        // target view.
        val focused = activity?.currentFocus ?: return
        inputMethodManager(activity).showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(activity: Activity, view: View?) {
        // With no view given, the window's decor view supplies the token.
        val token = (view ?: activity.window.decorView).windowToken
        inputMethodManager(activity).hideSoftInputFromWindow(token, 0)
    }

    private fun inputMethodManager(activity: Activity) =
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
