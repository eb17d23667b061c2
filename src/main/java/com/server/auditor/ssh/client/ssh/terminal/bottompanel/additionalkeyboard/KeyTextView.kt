package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A key of the additional keyboard, or a slot that takes one: an empty slot (Initial) shows dimmed.
 */
class KeyTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    enum class State { Initial, Filled }

    fun setState(state: State) {
        isActivated = state == State.Filled
        alpha = if (state == State.Filled) 1.0f else 0.5f
    }
}
