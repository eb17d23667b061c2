package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard

import android.graphics.Color
import android.widget.TextView

/**
 * Colours the keys by the named style: the terminal's key bar in its dark or light look, and the
 * keys of screens outside the terminal ("Non Terminal Light").
 */
object KeyboardStyler {

    const val TERMINAL_DARK = "Terminal Dark"
    const val TERMINAL_LIGHT = "Terminal Light"

    private class Style(val background: Int, val text: Int)

    private val styles = mapOf(
        TERMINAL_DARK to Style(Color.parseColor("#FF37474F"), Color.WHITE),
        TERMINAL_LIGHT to Style(Color.parseColor("#FFECEFF1"), Color.parseColor("#FF212121")),
        "Non Terminal Light" to Style(Color.parseColor("#FFE0E0E0"), Color.parseColor("#FF212121"))
    )

    fun applyStyle(styleName: String, view: TextView) {
        val style = styles[styleName] ?: styles.getValue(TERMINAL_DARK)
        view.setBackgroundColor(style.background)
        view.setTextColor(style.text)
    }

    fun setIcon(view: TextView, iconResId: Int) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(iconResId, 0, 0, 0)
    }

    /**
     * Shows the key in the slot; an emptied slot shows its place (1 to 4) instead.
     */
    fun setKeyValue(styleName: String, keyView: KeyTextView, value: String, position: Int, isFilled: Boolean) {
        applyStyle(styleName, keyView)
        keyView.text = if (isFilled) value else position.toString()
        keyView.setState(if (isFilled) KeyTextView.State.Filled else KeyTextView.State.Initial)
    }
}
