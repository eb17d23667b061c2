/*
 * Forwards each call of the group step to the attached view through single or once, keyed by the
 * method's name. The existing group's info, the view's set-up, the subtitle and the checker image
 * go through single, while the group name and both navigations go through once.
 */
package com.server.auditor.ssh.client.contracts.teamtrial

import com.server.auditor.ssh.client.contracts.auth.RecordedViewState
import com.server.auditor.ssh.client.repositories.team.TeamTrialGroupParams

/**
 * The group step's view state, with the strategies TeamTrialSetupView names.
 */
class TeamTrialSetupViewState : RecordedViewState<TeamTrialSetupView>(), TeamTrialSetupView {
    override fun setExistGroupView(groupParameters: TeamTrialGroupParams.Group.Info) =
        single("setExistGroupView") { it.setExistGroupView(groupParameters) }
    override fun initView() = single("initView") { it.initView() }
    override fun formattingSubtitle() = single("formattingSubtitle") { it.formattingSubtitle() }
    override fun setGroupName(groupName: String) = once("setGroupName") { it.setGroupName(groupName) }
    override fun navigateToCompanyDetailsScreen(
        companyName: String,
        teamId: Long,
        email: String,
        isTrialAcknowledgementCheckboxChecked: Boolean
    ) = once("navigateToCompanyDetailsScreen") {
        // The four arguments are passed on unchanged and in the same order.
        it.navigateToCompanyDetailsScreen(companyName, teamId, email, isTrialAcknowledgementCheckboxChecked)
    }
    override fun setGroupCheckerImageVisibility(visibility: Int) =
        single("setGroupCheckerImageVisibility") { it.setGroupCheckerImageVisibility(visibility) }
    override fun navigateUp() = once("navigateUp") { it.navigateUp() }
}
