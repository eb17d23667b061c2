package com.server.auditor.ssh.client.expiry

import android.content.pm.PackageManager
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * Picks where the app's update comes from: the store when the device has Google Play services,
 * else the website.
 */
class UpdateInteractor(private val callback: Callback) {

    fun installUpdate() {
        val available = try {
            TermiusApplication.getAppContext().packageManager.getPackageInfo(PLAY_SERVICES, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        if (available) {
            callback.onPlayServicesAreAvailable()
        } else {
            callback.onPlayServicesAreNotUnavailable()
        }
    }

    interface Callback {
        fun onPlayServicesAreAvailable()

        /** Google Play services are not available. */
        fun onPlayServicesAreNotUnavailable()
    }

    companion object {
        const val PLAY_SERVICES = "com.google.android.gms"
    }
}
