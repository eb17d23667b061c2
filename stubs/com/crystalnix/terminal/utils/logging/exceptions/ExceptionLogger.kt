// Stand-in for the maker's logging library (not served): writes what the app reports to the Android log.
package com.crystalnix.terminal.utils.logging.exceptions

import android.util.Log

object ExceptionLogger {
    private const val TAG = "ExceptionLogger"

    @JvmStatic
    fun log(throwable: Throwable) {
        Log.w(TAG, throwable)
    }
}
