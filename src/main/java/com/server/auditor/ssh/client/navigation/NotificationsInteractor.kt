package com.server.auditor.ssh.client.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.server.auditor.ssh.client.analytics.NotificationsRepository
import com.server.auditor.ssh.client.app.AppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The account's in-app messages, shared by every screen: each screen that asks for them fetches
 * them again while someone is signed in; signed out there are none.
 */
class NotificationsInteractor(private val repository: NotificationsRepository) {

    private val payload = MutableLiveData<NotificationsPayload>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun getNotificationsPayload(): LiveData<NotificationsPayload> {
        if (AppSettings.getInstance().isLoggedIn) {
            scope.launch { refresh() }
        } else {
            payload.value = NotificationsPayload(emptyList())
        }
        return payload
    }

    /**
     * Fetches the messages; null when they could not be fetched, the last ones staying.
     */
    suspend fun refresh(): NotificationsPayload? {
        val messages = repository.fetchMessages() ?: return null
        return NotificationsPayload(messages).also { payload.value = it }
    }

    val lastPayload: NotificationsPayload?
        get() = payload.value
}
