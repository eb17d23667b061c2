/*
 * Waits until the additional keyboard layout's width differs from the width captured at
 * construction, then unregisters itself so it fires once, and passes the new width and
 * configuration to the keyboard manager.
 */
package com.server.auditor.ssh.client.ssh.terminal

import android.content.res.Configuration
import android.view.ViewTreeObserver

class KeyboardWidthListener(private val width: Int, private val activity: TerminalActivity, private val configuration: Configuration):
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (width != activity.additionalKeyboardLayout.width) {
            activity.additionalKeyboardLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            activity.moreKeyboardManager.onLayoutWidthChanged(configuration, activity.additionalKeyboardLayout.width)
        }
    }
}
