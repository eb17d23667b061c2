package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard

import android.content.res.Configuration
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings

/**
 * The terminal's additional keyboard: a row of keys the soft keyboard lacks (the default ones,
 * then those of each stored shortcut, lowest order first) that send their sequences to the
 * session, and a last key that adds a shortcut.
 */
class MoreKeyboardManager(
    private val keysLayout: LinearLayout,
    private val sendKeys: (String) -> Unit,
    private val addShortcut: () -> Unit
) {
    private var keyWidth = 0

    init {
        reloadKeys()
    }

    fun reloadKeys() {
        keysLayout.removeAllViews()
        val style = if (AppSettings.getInstance().getTheme() == 0) KeyboardStyler.TERMINAL_LIGHT else KeyboardStyler.TERMINAL_DARK
        val shortcuts = AppDependencies.getInstance().shortcutsTrainDbAdapter.itemListWhichNotDeleted
            .sortedBy { it.order }
        for (key in DEFAULT_KEYS + shortcuts.flatMap { it.keys.toList() }) {
            val sequence = KEYS[key] ?: continue
            addKey(key, style) { sendKeys(sequence) }
        }
        addKey(keysLayout.context.getString(R.string.add_shortcut_key), style) { addShortcut() }
    }

    private fun addKey(label: String, style: String, onClick: () -> Unit) {
        val key = KeyTextView(keysLayout.context)
        key.text = label
        key.gravity = Gravity.CENTER
        key.setPadding(PADDING, PADDING, PADDING, PADDING)
        KeyboardStyler.applyStyle(style, key)
        key.setOnClickListener { onClick() }
        val width = if (keyWidth > 0) keyWidth else ViewGroup.LayoutParams.WRAP_CONTENT
        keysLayout.addView(key, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Sizes the keys so that a whole number of them fills the keyboard's width: more keys side by
     * side in landscape.
     */
    fun onLayoutWidthChanged(configuration: Configuration, width: Int) {
        val keysPerRow = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 12 else 8
        keyWidth = width / keysPerRow
        for (i in 0 until keysLayout.childCount) {
            val key = keysLayout.getChildAt(i)
            key.layoutParams = key.layoutParams.also { it.width = keyWidth }
        }
    }

    companion object {
        private const val PADDING = 16

        private val DEFAULT_KEYS = listOf("Esc", "Tab", "↑", "↓", "←", "→")

        /** The keys a shortcut can hold, with the sequences they send to a terminal. */
        val KEYS: Map<String, String> = linkedMapOf(
            "Esc" to "\u001b", "Tab" to "\t", "↑" to "\u001b[A", "↓" to "\u001b[B", "→" to "\u001b[C", "←" to "\u001b[D",
            "Home" to "\u001b[H", "End" to "\u001b[F", "PgUp" to "\u001b[5~", "PgDn" to "\u001b[6~",
            "Ins" to "\u001b[2~", "Del" to "\u001b[3~",
            "F1" to "\u001bOP", "F2" to "\u001bOQ", "F3" to "\u001bOR", "F4" to "\u001bOS",
            "F5" to "\u001b[15~", "F6" to "\u001b[17~", "F7" to "\u001b[18~", "F8" to "\u001b[19~",
            "F9" to "\u001b[20~", "F10" to "\u001b[21~", "F11" to "\u001b[23~", "F12" to "\u001b[24~",
            "|" to "|", "~" to "~", "/" to "/", "-" to "-", "_" to "_", "$" to "$", ":" to ":", "&" to "&"
        )

        /** The keys that only an active (paid) account can put into a shortcut. */
        val PAID_KEYS: Set<String> = (1..12).map { "F$it" }.toSet()
    }
}
