package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialErrorView
import moxy.MvpPresenter

/**
 * Why the team trial could not be set up; Retry sends the same data again, Close ends the flow.
 */
class CreateTeamTrialErrorPresenter(
    private val sharingData: CreateTeamTrialSharingData,
    private val errorDescription: String
) : MvpPresenter<TeamTrialErrorView>() {

    override fun onFirstViewAttach() {
        viewState.initView()
        viewState.updateErrorDescription(errorDescription)
    }

    fun onRetryButtonPressed() {
        viewState.retryLastServerRequest(sharingData)
    }

    fun onCloseButtonPressed() {
        viewState.finishFlow()
    }

    fun onBackPressed() {
        viewState.navigateUp()
    }
}
