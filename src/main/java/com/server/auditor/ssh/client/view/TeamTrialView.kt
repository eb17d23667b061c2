/*
 * Declares the commands a presenter sends to the expired team trial screen, and a view state that
 * records them for views attaching later. Setup calls and the two list updates are replayed as the
 * latest state; progress, errors, hides, dialogs and navigation are one-off events.
 * TeamTrialViewState mirrors each interface method: it chooses single for exactly the methods
 * annotated AddToEndSingle and once for the OneExecution ones, tagged by the method's name.
 */
package com.server.auditor.ssh.client.view

import com.server.auditor.ssh.client.contracts.auth.RecordedViewState
import com.server.auditor.ssh.client.fragments.hostngroups.BaseGroupItem
import com.server.auditor.ssh.client.models.teams.TeamMember
import moxy.MvpView
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

/**
 * A premium user's expired team trial: the team's suspended shared groups and members (each list
 * with its progress and errors), and the ways on: account management, more time, staying on
 * Premium, deciding later.
 */
interface TeamTrialView : MvpView {
    /**
     * Screen setup, replayed to each view that attaches so a recreated screen is built again.
     */
    @AddToEndSingle fun setupSubtitles()
    @AddToEndSingle fun setupButtons()
    @AddToEndSingle fun setupLists()
    /**
     * Members and groups each have their own progress, hide and error commands, so one list can
     * fail while the other shows.
     */
    @OneExecution fun showMembersProgress()
    @OneExecution fun hideMembersProgress()
    @OneExecution fun hideMembersList()
    @OneExecution fun hideMembersSubtitle()
    @OneExecution fun showMembersError()
    @OneExecution fun showNetworkErrorDuringTeamMembersFetching()
    @OneExecution fun showGroupProgress()
    @OneExecution fun hideGroupProgress()
    @OneExecution fun hideGroupsList()
    @OneExecution fun hideGroupsSubtitle()
    @OneExecution fun showGroupError()
    @OneExecution fun showNetworkErrorDuringGroupsFetching()
    /**
     * These open something outside the app or report that they could not; as one-off commands, a
     * rotation does not open them again.
     */
    @OneExecution fun openAccountManagement(username: String)
    @OneExecution fun showBrowserError(username: String)
    @OneExecution fun openSupportEmail()
    @OneExecution fun showNoEmailClientDialog()
    /**
     * Lists are replayed as state, so a reattached view shows the last groups and members passed
     * in.
     */
    @AddToEndSingle fun updateGroupsList(list: List<BaseGroupItem>)
    @AddToEndSingle fun updateMembersList(list: List<TeamMember>)
    @OneExecution fun showNoTeamEntities()
    @OneExecution fun showStayOnPremiumDialog()
    @OneExecution fun closeExpiredTeamTrialScreen()
    @OneExecution fun showAccountScreen()
}

/**
 * Each override hands the call to the recorded state as a lambda over the target view. A method
 * added to TeamTrialView needs an override here with the matching single or once choice.
 */
class TeamTrialViewState : RecordedViewState<TeamTrialView>(), TeamTrialView {
    override fun setupSubtitles() = single("setupSubtitles") { it.setupSubtitles() }
    override fun setupButtons() = single("setupButtons") { it.setupButtons() }
    override fun setupLists() = single("setupLists") { it.setupLists() }
    override fun showMembersProgress() = once("showMembersProgress") { it.showMembersProgress() }
    override fun hideMembersProgress() = once("hideMembersProgress") { it.hideMembersProgress() }
    override fun hideMembersList() = once("hideMembersList") { it.hideMembersList() }
    override fun hideMembersSubtitle() = once("hideMembersSubtitle") { it.hideMembersSubtitle() }
    override fun showMembersError() = once("showMembersError") { it.showMembersError() }
    override fun showNetworkErrorDuringTeamMembersFetching() =
        once("showNetworkErrorDuringTeamMembersFetching") { it.showNetworkErrorDuringTeamMembersFetching() }
    override fun showGroupProgress() = once("showGroupProgress") { it.showGroupProgress() }
    override fun hideGroupProgress() = once("hideGroupProgress") { it.hideGroupProgress() }
    override fun hideGroupsList() = once("hideGroupsList") { it.hideGroupsList() }
    override fun hideGroupsSubtitle() = once("hideGroupsSubtitle") { it.hideGroupsSubtitle() }
    override fun showGroupError() = once("showGroupError") { it.showGroupError() }
    override fun showNetworkErrorDuringGroupsFetching() =
        once("showNetworkErrorDuringGroupsFetching") { it.showNetworkErrorDuringGroupsFetching() }
    override fun openAccountManagement(username: String) = once("openAccountManagement") { it.openAccountManagement(username) }
    override fun showBrowserError(username: String) = once("showBrowserError") { it.showBrowserError(username) }
    override fun openSupportEmail() = once("openSupportEmail") { it.openSupportEmail() }
    override fun showNoEmailClientDialog() = once("showNoEmailClientDialog") { it.showNoEmailClientDialog() }
    /**
     * The list is captured by the lambda, so the replay shows this exact list.
     */
    override fun updateGroupsList(list: List<BaseGroupItem>) = single("updateGroupsList") { it.updateGroupsList(list) }
    override fun updateMembersList(list: List<TeamMember>) = single("updateMembersList") { it.updateMembersList(list) }
    override fun showNoTeamEntities() = once("showNoTeamEntities") { it.showNoTeamEntities() }
    override fun showStayOnPremiumDialog() = once("showStayOnPremiumDialog") { it.showStayOnPremiumDialog() }
    override fun closeExpiredTeamTrialScreen() = once("closeExpiredTeamTrialScreen") { it.closeExpiredTeamTrialScreen() }
    override fun showAccountScreen() = once("showAccountScreen") { it.showAccountScreen() }
}
