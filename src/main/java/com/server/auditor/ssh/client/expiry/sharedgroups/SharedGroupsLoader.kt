package com.server.auditor.ssh.client.expiry.sharedgroups

import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.repositories.teamsync.TeamSyncRequest
import java.io.IOException

/**
 * Loads the groups the team shares and tells the callback what came of it.
 */
class SharedGroupsLoader(
    private val request: TeamSyncRequest,
    private val callback: Callback
) {

    suspend fun load() {
        val groups = try {
            request.requestSharedGroups()
        } catch (e: IOException) {
            callback.onDismissed()
            return
        } catch (e: Exception) {
            callback.onHelpClicked()
            return
        }
        callback.onSharedGroupsLoaded(groups)
    }

    /**
     * The presenters name the two failures after the screen actions they answer with.
     */
    interface Callback {
        fun onSharedGroupsLoaded(sharedGroups: List<GroupItem>)

        /** The cloud refused the groups, or they could not be read. */
        fun onHelpClicked()

        /** The cloud could not be reached. */
        fun onDismissed()
    }
}
