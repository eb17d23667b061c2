package com.server.auditor.ssh.client.debug

import com.server.auditor.ssh.client.contracts.auth.RecordedViewState
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle

/**
 * The debug panel: its controls, and the stored shared-data flag shown on its checkbox.
 */
interface DebugPanelView : MvpView {
    @AddToEndSingle fun initViews()
    @AddToEndSingle fun updateWasSharedFlagCheckbox(wasShared: Boolean)
}

class DebugPanelViewState : RecordedViewState<DebugPanelView>(), DebugPanelView {
    override fun initViews() = single("initViews") { it.initViews() }
    override fun updateWasSharedFlagCheckbox(wasShared: Boolean) =
        single("updateWasSharedFlagCheckbox") { it.updateWasSharedFlagCheckbox(wasShared) }
}
