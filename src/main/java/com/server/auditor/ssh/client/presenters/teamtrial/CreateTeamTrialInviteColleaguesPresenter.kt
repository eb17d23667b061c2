package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialSuccessView
import moxy.MvpPresenter

/**
 * Colleagues are invited once the team trial is set up; Continue ends on the success screen with
 * the shared group.
 */
class CreateTeamTrialInviteColleaguesPresenter(private val sharingGroupId: Long) : MvpPresenter<TeamTrialSuccessView>() {

    fun onContinueButtonPressed() {
        viewState.navigateToSuccessScreen(sharingGroupId)
    }

    fun onCopyInvitationLinkButtonPressed() {
        copyInvitationLink()
    }
}
