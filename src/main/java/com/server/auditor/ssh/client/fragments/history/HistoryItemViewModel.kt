package com.server.auditor.ssh.client.fragments.history

import android.content.Context
import android.text.TextUtils
import android.text.format.DateUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.ActiveConnection
import com.server.auditor.ssh.client.models.UsedHost
import java.text.DateFormat

/**
 * The rows of a history entry's details screen. A past connection is shown by its alias (or its
 * address), a "closed" status, the time it was made and how long ago that was.
 */
class HistoryItemViewModel : ViewModel() {
    val environmentVariable = MutableLiveData<String?>()
    val alias = MutableLiveData<String?>()
    val errorMessage = MutableLiveData<String?>()
    val status = MutableLiveData<String?>()
    val connectionTime = MutableLiveData<String?>()
    val relativeDate = MutableLiveData<String?>()

    fun update(context: Context, usedHost: UsedHost) {
        alias.value = if (TextUtils.isEmpty(usedHost.alias)) usedHost.host else usedHost.alias
        status.value = context.getString(R.string.history_status_closed)
        errorMessage.value = null
        val createdAt = usedHost.createdAt?.let { com.server.auditor.ssh.client.utils.DateUtils.parseDate(it) }
        connectionTime.value = createdAt?.let { DateFormat.getDateTimeInstance().format(it) }
        relativeDate.value = createdAt?.let {
            DateUtils.getRelativeTimeSpanString(it.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
        }
    }

    /**
     * From a running session: its address and where its connection stands; no active connection
     * leaves the values as they are.
     */
    fun update(context: Context, connection: ActiveConnection?) {
        connection ?: return
        val host = connection.connection
        alias.value = if (TextUtils.isEmpty(host.alias)) host.host else host.alias
        status.value = connection.connectionStatus.name
        errorMessage.value = null
    }
}
