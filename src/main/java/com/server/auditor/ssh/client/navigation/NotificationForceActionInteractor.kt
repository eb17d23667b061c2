package com.server.auditor.ssh.client.navigation

import com.server.auditor.ssh.client.analytics.NotificationsRepository
import com.server.auditor.ssh.client.app.AppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Remembers, for each signed-in user, the messages whose action was handled on this device, so
 * that they open nothing again, and tells the cloud service.
 */
class NotificationForceActionInteractor(private val repository: NotificationsRepository) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun key(id: Int): String? =
        AppSettings.getInstance().apiKey?.let { InAppMessageAttributes(id, it.username).toString() }

    private fun handled(): Set<String> =
        AppSettings.getInstance().preferences.getStringSet(HANDLED, emptySet()) ?: emptySet()

    fun isActionHandled(id: Int): Boolean = key(id)?.let { it in handled() } ?: false

    fun markActionHandled(id: Int) {
        val key = key(id) ?: return
        AppSettings.getInstance().preferences.edit().putStringSet(HANDLED, handled() + key).apply()
        scope.launch { repository.markHandled(id) }
    }

    private companion object {
        const val HANDLED = "handled_in_app_messages"
    }
}
