// Stand-in for the maker's logging library (not served): writes what the app reports to the Android log.
package com.crystalnix.terminal.utils.logging

import android.util.Log

/**
 * Kotlin callers use `ExceptionLogger.x(..)`; Java callers `ExceptionLogger.INSTANCE.x(..)` or
 * `ExceptionLogger.Companion.x(..)` (the same object).
 */
object ExceptionLogger {
    private const val TAG = "ExceptionLogger"

    @JvmField
    val Companion: ExceptionLogger = this

    @JvmStatic
    fun log(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun log(throwable: Throwable) {
        Log.w(TAG, throwable)
    }

    @JvmStatic
    fun logMessage(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.w(TAG, throwable)
    }

    @JvmStatic
    fun report(throwable: Throwable) {
        Log.e(TAG, "reported", throwable)
    }

    @JvmStatic
    fun reportException(throwable: Throwable) {
        Log.e(TAG, "reported", throwable)
    }
}
