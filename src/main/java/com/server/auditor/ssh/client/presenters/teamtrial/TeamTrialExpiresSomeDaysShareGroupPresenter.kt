/*
 * Presents a team-trial screen where the user names a new group to share with the team, or closes
 * the screen. On continue, the group is created through SharingExecutor with a sync request. Its
 * success callback stores the group's database id and hands it to GroupShareManager. The manager
 * reports back through onShared or onFail, because this presenter is its listener. The view
 * receives the stored groupId in onShared, so the id is set before sharing starts.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.crystalnix.terminal.utils.logging.ExceptionLogger
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialExpiresSomeDaysShareGroupView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.SharingHelper
import com.server.auditor.ssh.client.interactors.sharing.GroupShareManager
import com.server.auditor.ssh.client.interactors.sharing.GroupShareManager.GroupShareListener
import com.server.auditor.ssh.client.interactors.FullSyncWaiter
import com.server.auditor.ssh.client.utils.sync.GroupSharingRequest
import com.server.auditor.ssh.client.utils.sharing.SharingExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class TeamTrialExpiresSomeDaysShareGroupPresenter(
    private val isHostShare: Boolean,
    private val teamId: Long
) :
    MvpPresenter<TeamTrialExpiresSomeDaysShareGroupView>(), GroupShareListener {

    /**
     * Stays -1 until a group has been created; the success callback sets it before sharing starts.
     */
    private var groupId: Long = -1
    private val groupShareManager: GroupShareManager

    init {
        val groupDbRepository = AppDependencies.getInstance().groupDbAdapter
        val syncServiceHelper = AppDependencies.getInstance().syncServiceHelper
        // The presenter passes itself as the listener, so the manager's results arrive in onFail
        // and onShared; the IO dispatcher is also handed in.
        groupShareManager = GroupShareManager(
            SharingHelper(),
            groupDbRepository,
            FullSyncWaiter(syncServiceHelper),
            Dispatchers.IO,
            this
        )
    }

    private fun createAndSaveGroupForHostSharing(groupName: String) {
        val sharingRequest = GroupSharingRequest(
            TermiusApplication.getAppContext(),
            null,
            AppDependencies.getInstance().syncServiceHelper
        )
        // Only the name is given; the other three constructor arguments are null.
        val groupDBModel = GroupDBModel(groupName, null, null, null)
        SharingExecutor.createGroup(
            sharingRequest,
            groupDBModel,
            {
                // Once the group is saved, share it by its local database id
                presenterScope.launch {
                    // The database id is read only inside the success callback, after the group
                    // has been saved.
                    groupId = groupDBModel.idInDatabase
                    groupShareManager.shareGroups(longArrayOf(groupId))
                }
            },
            {},
            { throwable: Throwable ->
                ExceptionLogger.report(throwable)
                // A failure to create the group shows the same error as a failure reported by the
                // share manager.
                onFail()
            }
        )
    }

    override fun onFail() {
        presenterScope.launch {
            viewState.showShareFailedError()
        }
    }

    override fun onShared() {
        presenterScope.launch {
            // The isHostShare flag from the constructor is passed through unchanged with the
            // shared group's id.
            viewState.onGroupShared(isHostShare, groupId)
        }
    }

    override fun onFirstViewAttach() {
        presenterScope.launch {
            viewState.initView(teamId)
        }
    }

    fun onContinueButtonPressed(groupName: String) {
        presenterScope.launch {
            createAndSaveGroupForHostSharing(groupName)
        }
    }

    fun onDecideLaterButtonPressed() {
        presenterScope.launch {
            viewState.closeScreen()
        }
    }

    companion object
}
