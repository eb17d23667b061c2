package com.server.auditor.ssh.client.utils

import android.content.Context
import android.view.MenuItem
import android.view.View
import androidx.annotation.MenuRes
import android.widget.PopupMenu

/**
 * Shows a menu resource as a pop-up anchored to a view and hands the picked item to the listener.
 */
class PopupMenuHelper(private val context: Context) {

    fun show(@MenuRes menuRes: Int, anchor: View, onItemSelected: (MenuItem) -> Boolean) {
        val popupMenu = PopupMenu(context, anchor)
        popupMenu.inflate(menuRes)
        popupMenu.setOnMenuItemClickListener { onItemSelected(it) }
        popupMenu.show()
    }
}
