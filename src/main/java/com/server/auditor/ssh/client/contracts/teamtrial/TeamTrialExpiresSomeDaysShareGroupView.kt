package com.server.auditor.ssh.client.contracts.teamtrial

import com.server.auditor.ssh.client.contracts.auth.RecordedViewState
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

/**
 * The share-a-group screen the account panel opens near the team trial's end: a new group is
 * created and shared with the team, or the user decides later.
 */
interface TeamTrialExpiresSomeDaysShareGroupView : MvpView {
    @AddToEndSingle fun initView(teamId: Long)
    @OneExecution fun onGroupShared(isHostShare: Boolean, groupId: Long)
    @OneExecution fun showShareFailedError()
    @OneExecution fun closeScreen()
}

class TeamTrialExpiresSomeDaysShareGroupViewState :
    RecordedViewState<TeamTrialExpiresSomeDaysShareGroupView>(), TeamTrialExpiresSomeDaysShareGroupView {
    override fun initView(teamId: Long) = single("initView") { it.initView(teamId) }
    override fun onGroupShared(isHostShare: Boolean, groupId: Long) =
        once("onGroupShared") { it.onGroupShared(isHostShare, groupId) }
    override fun showShareFailedError() = once("showShareFailedError") { it.showShareFailedError() }
    override fun closeScreen() = once("closeScreen") { it.closeScreen() }
}
