package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialNameView
import moxy.MvpPresenter

/**
 * The team's name, before the account that owns the team is created. Continue is enabled once
 * the name is not blank.
 */
class CreateTeamTrialCompanyDetailsPresenter(
    private val sharingType: String,
    private val sharingGroupId: Long,
    private val groupName: String
) : MvpPresenter<TeamTrialNameView>() {

    private var teamName = ""

    override fun onFirstViewAttach() {
        viewState.initView()
        viewState.updateContinueButtonVisibility(false)
    }

    fun onTeamNameChanged(name: String) {
        teamName = name
        viewState.updateContinueButtonVisibility(name.isNotBlank())
    }

    fun onContinueClick() {
        // the new account asks the service for the team trial
        viewState.navigateToCreateAccountScreen(sharingType, sharingGroupId, groupName, teamName.trim(), true)
    }

    fun onBackClick() {
        viewState.navigateUp()
    }
}
