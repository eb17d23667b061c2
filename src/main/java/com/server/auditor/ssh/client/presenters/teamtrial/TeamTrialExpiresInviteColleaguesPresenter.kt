package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialExpiresInviteColleaguesView
import moxy.MvpPresenter

/**
 * Colleagues are invited before the team trial ends; Done closes the screen.
 */
class TeamTrialExpiresInviteColleaguesPresenter : MvpPresenter<TeamTrialExpiresInviteColleaguesView>() {

    fun onContinueButtonClicked() {
        viewState.finishFlow()
    }

    fun onCopyInvitationLinkButtonPressed() {
        copyInvitationLink()
    }
}
