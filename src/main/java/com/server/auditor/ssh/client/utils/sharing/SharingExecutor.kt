package com.server.auditor.ssh.client.utils.sharing

import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.utils.sync.GroupSharingRequest

/**
 * Creates the groups that sharing starts with.
 */
object SharingExecutor {

    /**
     * Stores the new group, to be synced, in the group the request's Hosts screen has open (at the
     * top when none); then onSaved runs, the group holding its local id. A group without a title
     * is not stored (onNotSaved); a failure to store it reaches onError.
     */
    @JvmStatic
    fun createGroup(
        request: GroupSharingRequest,
        group: GroupDBModel,
        onSaved: () -> Unit,
        onNotSaved: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        if (group.title.isNullOrBlank()) {
            onNotSaved()
            return
        }
        try {
            group.parentGroupId = request.openGroupId
            AppDependencies.getInstance().groupApiAdapter.postItem(group)
        } catch (e: RuntimeException) {
            onError(e)
            return
        }
        onSaved()
    }
}
