/*
 * Every public builder here ends in the CharSequence make, which passes the view, text and
 * duration to Snackbar.make. The string-resource overloads first turn the id into text through the
 * context. The error, info and success builders go through the private coloured, which tints the
 * snackbar that make returns. Nothing here calls show, and the remaining names forward their
 * arguments unchanged.
 */
package com.server.auditor.ssh.client.utils

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/**
 * Builds snackbars under the view given: plain ones, and error, info and success ones that carry
 * a coloured background. The caller shows them.
 */
class SnackbarHelper {

    companion object {

        /**
         * The hex literals exceed Int.MAX_VALUE, so Kotlin types them as Long; toInt keeps the
         * same 32 bits as the colour int that setBackgroundTint takes.
         */
        private const val ERROR_BACKGROUND = 0xFFD32F2F.toInt()
        private const val INFO_BACKGROUND = 0xFF1976D2.toInt()
        private const val SUCCESS_BACKGROUND = 0xFF388E3C.toInt()

        /** For Java callers that reach the helper through this field. */
        @JvmField
        val snackbarBuilder: Companion = this

        /**
         * This overload does not use the context; a null message becomes an empty text before it
         * reaches Snackbar.make.
         */
        @JvmStatic
        fun make(context: Context, view: View, message: CharSequence?, duration: Int): Snackbar =
            Snackbar.make(view, message ?: "", duration)

        @JvmStatic
        fun make(context: Context, view: View, @StringRes message: Int, duration: Int): Snackbar =
            make(context, view, context.getString(message), duration)

        @JvmStatic
        fun makeSnackbar(context: Context, view: View, message: CharSequence?, duration: Int): Snackbar =
            make(context, view, message, duration)

        @JvmStatic
        fun makeWithMessage(context: Context, view: View, message: CharSequence?, duration: Int): Snackbar =
            make(context, view, message, duration)

        @JvmStatic
        fun createSnackbar(context: Context, view: View, message: CharSequence?, duration: Int): Snackbar =
            make(context, view, message, duration)

        /**
         * Because message is an Int here, this call resolves to the string-resource make, which
         * looks up the text through the context.
         */
        @JvmStatic
        fun createSnackbar(context: Context, view: View, @StringRes message: Int, duration: Int): Snackbar =
            make(context, view, message, duration)

        @JvmStatic
        fun makeError(context: Context, view: View, message: CharSequence?, duration: Int): Snackbar =
            coloured(context, view, message, duration, ERROR_BACKGROUND)

        @JvmStatic
        fun createErrorSnackbar(context: Context, view: View, message: CharSequence?, duration: Int): Snackbar =
            makeError(context, view, message, duration)

        @JvmStatic
        fun error(context: Context, view: View, message: CharSequence?, duration: Int): Snackbar =
            makeError(context, view, message, duration)

        @JvmStatic
        fun makeInfo(context: Context, view: View, message: CharSequence?, duration: Int): Snackbar =
            coloured(context, view, message, duration, INFO_BACKGROUND)

        @JvmStatic
        fun createInfoSnackbar(context: Context, view: View, message: CharSequence?, duration: Int): Snackbar =
            makeInfo(context, view, message, duration)

        @JvmStatic
        fun info(context: Context, view: View, message: CharSequence?, duration: Int): Snackbar =
            makeInfo(context, view, message, duration)

        @JvmStatic
        fun makeSuccess(context: Context, view: View, message: CharSequence?, duration: Int): Snackbar =
            coloured(context, view, message, duration, SUCCESS_BACKGROUND)

        /**
         * apply returns the snackbar itself, so callers get the same object that make built,
         * already tinted.
         */
        private fun coloured(context: Context, view: View, message: CharSequence?, duration: Int, background: Int) =
            make(context, view, message, duration).apply {
                setBackgroundTint(background)
                // Text and action text are both set to white, so every coloured variant has the
                // same foreground whatever the background constant is.
                setTextColor(Color.WHITE)
                setActionTextColor(Color.WHITE)
            }
    }
}
