package com.server.auditor.ssh.client.interactors.sharing

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.ShareModel
import com.server.auditor.ssh.client.fragments.hostngroups.SharingHelper
import com.server.auditor.ssh.client.interactors.FullSyncWaiter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Shares groups (by local id) with the team: once a full sync has sent them up, each is shared with
 * what it holds, and a second full sync sends the shared content to the team. The listener hears
 * the outcome; a sync that fails or a group that cannot be shared ends as a failure.
 */
class GroupShareManager(
    private val sharingHelper: SharingHelper,
    private val groupDbAdapter: GroupDBAdapter,
    private val fullSyncWaiter: FullSyncWaiter,
    private val dispatcher: CoroutineDispatcher,
    private val listener: GroupShareListener
) {

    interface GroupShareListener {
        fun onShared()
        fun onFail()
    }

    suspend fun shareGroups(groupIds: LongArray) {
        if (fullSyncWaiter.awaitFullSync() !== FullSyncWaiter.SyncResult.Success.instance) {
            listener.onFail()
            return
        }
        for (groupId in groupIds) {
            val group = withContext(dispatcher) { groupDbAdapter.getItemByLocalId(groupId) }
            if (group == null || !share(group)) {
                listener.onFail()
                return
            }
        }
        if (fullSyncWaiter.awaitFullSync() === FullSyncWaiter.SyncResult.Success.instance) {
            listener.onShared()
        } else {
            listener.onFail()
        }
    }

    /** Shares the group, moving in the hosts its hosts connect through without asking. */
    private suspend fun share(group: GroupDBModel): Boolean = suspendCancellableCoroutine { continuation ->
        sharingHelper.startSharing(group, true, object : SharingHelper.PreSharingListener {
            override fun onConfirmationRequired(continuation: () -> Unit) = continuation()
            override fun onHostsSelected(hostList: Array<Long>, continuation: () -> Unit) = continuation()
        }, object : SharingHelper.SharingErrorCallback {
            override fun onError(message: String) = continuation.resume(false)
            override fun onShared(shareModel: ShareModel) = continuation.resume(true)
        })
    }
}
