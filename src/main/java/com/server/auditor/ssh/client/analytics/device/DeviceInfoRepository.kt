/*
 * Builds a Device each time the property is read. Its name is the manufacturer and model, its
 * sub-name the build's device name, its token the app-wide device token, and its versions come
 * from ClientInfoProvider. The push token is read from the injected key-value storage.
 */
package com.server.auditor.ssh.client.analytics.device

import android.os.Build
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.providers.ClientInfoProvider
import com.server.auditor.ssh.client.keystorage.KeyValueStorage
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper

/**
 * This device as a sign-in names it: its model, this app's device token and the stored push
 * token.
 */
class DeviceInfoRepository(
    mobileDeviceHelper: MobileDeviceHelper,
    private val keyValueStorage: KeyValueStorage
) {

    class Device(
        val name: String,
        val subName: String,
        val token: String,
        val osVersion: String,
        val appVersion: String,
        val pushToken: String
    )

    /**
     * The result is not cached, so a push token stored later shows up at the next read.
     */
    val device: Device
        get() {
            val client = ClientInfoProvider()
            return Device(
                Build.MANUFACTURER + " " + Build.MODEL,
                Build.DEVICE,
                AppDependencies.getInstance().deviceToken,
                client.osVersion,
                client.appVersion,
                String(keyValueStorage.read(PUSH_TOKEN_KEY, ByteArray(0)), Charsets.UTF_8)
            )
        }

    companion object {
        /**
         * With no push token stored, the empty default bytes are read, so pushToken is an empty
         * string.
         */
        private const val PUSH_TOKEN_KEY = "66636D5F707573685F746F6B656E"
    }
}
