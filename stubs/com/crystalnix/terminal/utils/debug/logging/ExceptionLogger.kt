// Stand-in for the maker's logging library (not served): writes what the app reports to the Android log.
package com.crystalnix.terminal.utils.debug.logging

import android.util.Log

object ExceptionLogger {
    private const val TAG = "ExceptionLogger"

    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.w(TAG, throwable)
    }
}
