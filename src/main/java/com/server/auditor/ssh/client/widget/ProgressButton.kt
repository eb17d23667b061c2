package com.server.auditor.ssh.client.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R

/**
 * A button for an action that takes a while: its normal text while it can be pressed, a waiting
 * text (disabled) while the action runs, and a done text when it completed, which then tells the
 * complete listener.
 */
class ProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialButton(context, attrs) {

    sealed class ButtonState {
        object DefaultState : ButtonState()
        object IndeterminateState : ButtonState()
        object CompleteState : ButtonState()
    }

    private var normalText: CharSequence = text
    private var onCompleteListener: (() -> Unit)? = null

    var buttonState: ButtonState = ButtonState.DefaultState
        private set

    fun setNormalText(text: String) {
        normalText = text
        if (buttonState == ButtonState.DefaultState) {
            setText(text)
        }
    }

    fun setOnCompleteListener(listener: () -> Unit) {
        onCompleteListener = listener
    }

    fun setDefaultButtonState() {
        buttonState = ButtonState.DefaultState
        text = normalText
        isEnabled = true
    }

    fun setIndeterminateButtonState() {
        buttonState = ButtonState.IndeterminateState
        setText(R.string.progress_button_waiting)
        isEnabled = false
    }

    /** The done text shows at once (no animation is drawn); the complete listener is told after it. */
    fun setCompleteButtonState(animate: Boolean) {
        buttonState = ButtonState.CompleteState
        setText(R.string.done)
        isEnabled = false
        onCompleteListener?.invoke()
    }
}
