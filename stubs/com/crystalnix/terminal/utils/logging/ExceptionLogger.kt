// Stand-in for the maker's logging library (not served): writes what the app reports to the Android log.
package com.crystalnix.terminal.utils.logging

import android.util.Log

object ExceptionLogger {
    private const val TAG = "ExceptionLogger"

    @JvmStatic
    fun log(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.w(TAG, throwable)
    }

    @JvmStatic
    fun reportException(throwable: Throwable) {
        Log.e(TAG, "reported", throwable)
    }
}
