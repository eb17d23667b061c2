package com.server.auditor.ssh.client.utils

/**
 * Seconds as minutes and seconds, e.g. 75 as "01:15".
 */
fun Int.formatAsMmSs(): String = String.format("%02d:%02d", this / 60, this % 60)

/** The same for callers that name the class. */
object TimeFormat {
    fun formatAsMmSs(seconds: Int): String = seconds.formatAsMmSs()
}
