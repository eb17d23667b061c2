package com.server.auditor.ssh.client.repositories.account

import com.server.auditor.ssh.client.app.AppSettings

/**
 * The signed-in account as this device stored it.
 */
class LocalAccountRepository(private val appSettings: AppSettings) {

    fun isSSOConnected(): Boolean = appSettings.isSsoConnected
}
