/*
 * Lists every name in ColorSchemes.SCHEME_NAMES as a text row drawn in that scheme's own
 * background and foreground colours, with a tick before the row at selectedPosition. Each row's
 * position is also its id.
 */
package com.server.auditor.ssh.client.ssh.terminal

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import terminal.library.core.scheme.ColorSchemes

/**
 * The terminal colour schemes, each shown in its own colours; the selected one is ticked.
 */
class ColorSchemeAdapter(private val context: Context, private var selectedPosition: Int) : BaseAdapter() {

    /**
     * Only stores the position; rows show the new tick when they are next bound.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun getCount(): Int = ColorSchemes.SCHEME_NAMES.size

    override fun getItem(position: Int): String = ColorSchemes.SCHEME_NAMES[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses a recycled TextView, so each property set per row below is set again for every
        // position.
        val item = convertView as? TextView ?: TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(PADDING, PADDING, PADDING, PADDING)
        }
        val name = ColorSchemes.SCHEME_NAMES[position]
        val scheme = ColorSchemes.getScheme(name)
        item.text = if (position == selectedPosition) "✓ $name" else name
        item.setBackgroundColor(scheme.getBackgroundColor(Color.BLACK))
        item.setTextColor(scheme.getForegroundColor(Color.WHITE, false))
        return item
    }

    private companion object {
        const val PADDING = 32
    }
}
