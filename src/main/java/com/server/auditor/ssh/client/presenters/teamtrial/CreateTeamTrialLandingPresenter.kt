package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialFlowView
import moxy.MvpPresenter

/**
 * The team trial's landing, opened by sharing a group (its local id and name) while no team
 * shares it. Without an account the trial is set up here: the group to share is named (a new one
 * when none was given), then the team and the account. A signed-in account switches to a team on
 * its account page.
 */
class CreateTeamTrialLandingPresenter(
    private val sharingGroupId: Long,
    private val groupName: String,
    private val sharingType: String
) : MvpPresenter<TeamTrialFlowView>() {

    override fun onFirstViewAttach() {
        viewState.initView(!AppSettings.getInstance().isLoggedIn)
    }

    fun onCreateTeamButtonClicked() {
        if (groupName.isBlank()) {
            viewState.navigateToCreateNewGroupScreen(sharingType, sharingGroupId, false)
        } else {
            viewState.navigateToChooseGroupScreen(sharingType, sharingGroupId, groupName, true)
        }
    }

    fun onSwitchToTeamsButtonClicked() {
        viewState.openAccountManagement(AppSettings.getInstance().apiKey?.username.orEmpty())
    }

    fun onBackPressed() {
        viewState.finishFlow()
    }
}
