package com.server.auditor.ssh.client.contracts.teamtrial

import com.server.auditor.ssh.client.contracts.auth.RecordedViewState
import moxy.MvpView
import moxy.viewstate.strategy.alias.OneExecution

/**
 * The invite-colleagues screen the account panel opens near the team trial's end: Done (or back)
 * closes it.
 */
interface TeamTrialExpiresInviteColleaguesView : MvpView {
    @OneExecution fun finishFlow()
}

class TeamTrialExpiresInviteColleaguesViewState :
    RecordedViewState<TeamTrialExpiresInviteColleaguesView>(), TeamTrialExpiresInviteColleaguesView {
    override fun finishFlow() = once("finishFlow") { it.finishFlow() }
}
