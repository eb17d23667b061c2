package com.server.auditor.ssh.client.presenters.teamtrial

import android.view.View
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialSetupView
import com.server.auditor.ssh.client.repositories.team.TeamTrialGroupParams
import moxy.MvpPresenter

/**
 * The group the team trial shares: the group given (its name can change) or a new one to name.
 * Continue goes on with a name that is not blank; the check mark shows when there is one.
 */
class CreateTeamTrialChooseGroupPresenter(
    private val sharingType: String,
    private val sharingGroupId: Long,
    private var groupName: String,
    private val isExistingGroupForHost: Boolean
) : MvpPresenter<TeamTrialSetupView>() {

    override fun onFirstViewAttach() {
        val resources = TermiusApplication.getAppResources()
        viewState.initView()
        viewState.formattingSubtitle()
        viewState.setExistGroupView(
            if (isExistingGroupForHost) {
                TeamTrialGroupParams.Group.Info(resources.getString(R.string.ttvs_existing_group_header, groupName),
                    resources.getString(R.string.ttvs_existing_group_footer))
            } else {
                TeamTrialGroupParams.Group.Info(resources.getString(R.string.ttvs_new_group_header),
                    resources.getString(R.string.ttvs_new_group_footer))
            }
        )
        viewState.setGroupName(groupName)
        onGroupNameChanged(groupName)
    }

    fun onGroupNameChanged(name: String) {
        groupName = name
        viewState.setGroupCheckerImageVisibility(if (name.isBlank()) View.GONE else View.VISIBLE)
    }

    fun onContinueClick() {
        if (groupName.isNotBlank()) {
            viewState.navigateToCompanyDetailsScreen(sharingType, sharingGroupId, groupName.trim(), isExistingGroupForHost)
        }
    }

    fun onBackClick() {
        viewState.navigateUp()
    }
}
