/*
 * Both lists load at once in separate coroutines, and each loader answers through this presenter's
 * callbacks. A loaded list hides its progress and records whether it was empty in noGroups or
 * noMembers. The no-team-entities state appears only once both flags are true, whichever list
 * arrives last. The remaining callbacks show error or network-error messages and leave their flag
 * null, so a failed list keeps that state from showing. The button handlers map user actions and
 * fallback cases to view calls.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.app.AppComponents
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.crypto.CipherWrapper
import com.server.auditor.ssh.client.crypto.CryptoParams
import com.server.auditor.ssh.client.crypto.RsaCipher
import com.server.auditor.ssh.client.expiry.screens.ClipboardCopier
import com.server.auditor.ssh.client.expiry.sharedgroups.SharedGroupsLoader
import com.server.auditor.ssh.client.expiry.teammembers.TeamMembersLoader
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem
import com.server.auditor.ssh.client.help.ClipBoardRepository
import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.repositories.team.FetchTeamMembersApiRepository
import com.server.auditor.ssh.client.repositories.teamsync.TeamSyncRepository
import com.server.auditor.ssh.client.repositories.teamsync.TeamSyncRequest
import com.server.auditor.ssh.client.view.TeamTrialView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * A premium user's expired team trial: loads the team's suspended shared groups and members (when
 * the team has neither, says so), opens account management or mails support for more time, and
 * moves the account to a personal one when the user stays on Premium.
 */
class PremiumTeamTrialExpiredPresenter(clipBoardRepository: ClipBoardRepository) :
    MvpPresenter<TeamTrialView>(), SharedGroupsLoader.Callback, TeamMembersLoader.Callback {

    /**
     * Copies go through the injected clipboard repository and are used by onCopyEmailClick.
     */
    private val clipboardCopier = ClipboardCopier(clipBoardRepository)
    /**
     * Built with a cipher wrapper whose RSA use follows the isRsaEnabled setting, read once when
     * the presenter is created.
     */
    private val sharedGroupsLoader = SharedGroupsLoader(
        TeamSyncRequest(AppComponents.localDatabase(), AppComponents.dispatcher(), TeamSyncRepository(
            CipherWrapper(RsaCipher(CryptoParams()), AppSettings.getInstance().isRsaEnabled)
        ), AppComponents.gson()), this
    )
    private val teamMembersLoader = TeamMembersLoader(
        FetchTeamMembersApiRepository(AppComponents.localDatabase(), AppComponents.dispatcher()), this
    )

    /** Null while a list is loading; true once it came back empty. */
    private var noGroups: Boolean? = null
    /**
     * Follows the same convention as noGroups, for the team members.
     */
    private var noMembers: Boolean? = null

    /**
     * Empty when no API key is stored; read afresh on each use.
     */
    private val username: String
        get() = AppSettings.getInstance().apiKey?.username ?: ""

    override fun onFirstViewAttach() {
        viewState.setupSubtitles()
        viewState.setupButtons()
        viewState.setupLists()
        // Both progress indicators are shown before either load starts, so a callback never hides
        // one that was not yet shown.
        viewState.showGroupProgress()
        viewState.showMembersProgress()
        // Separate launches let either list finish first; neither waits for the other.
        presenterScope.launch { sharedGroupsLoader.load() }
        presenterScope.launch { teamMembersLoader.load() }
    }

    override fun onSharedGroupsLoaded(sharedGroups: List<GroupItem>) {
        viewState.hideGroupProgress()
        noGroups = sharedGroups.isEmpty()
        if (sharedGroups.isEmpty()) {
            viewState.hideGroupsList()
            viewState.hideGroupsSubtitle()
        } else {
            viewState.updateGroupsList(sharedGroups)
        }
        showNoTeamEntitiesIfNone()
    }

    override fun onTeamMembersLoaded(teamMembers: List<TeamMember>) {
        viewState.hideMembersProgress()
        noMembers = teamMembers.isEmpty()
        if (teamMembers.isEmpty()) {
            viewState.hideMembersList()
            viewState.hideMembersSubtitle()
        } else {
            viewState.updateMembersList(teamMembers)
        }
        showNoTeamEntitiesIfNone()
    }

    private fun showNoTeamEntitiesIfNone() {
        // Comparing with true excludes null: empty groups with members still loading show nothing,
        // and the members callback repeats the check.
        if (noGroups == true && noMembers == true) {
            viewState.showNoTeamEntities()
        }
    }

    /** The shared groups could not be read. */
    override fun onHelpClicked() {
        // Hides the group spinner before showing the group error; the members counterpart below
        // does the same.
        viewState.hideGroupProgress()
        viewState.showGroupError()
    }

    /** The cloud could not be reached for the shared groups. */
    override fun onDismissed() {
        // Only the message is shown here; the group progress and noGroups are left as they are.
        viewState.showNetworkErrorDuringGroupsFetching()
    }

    /** The members could not be read. */
    override fun onCloseClicked() {
        viewState.hideMembersProgress()
        viewState.showMembersError()
    }

    /** The cloud could not be reached for the members. */
    override fun onPurchaseError() {
        viewState.showNetworkErrorDuringTeamMembersFetching()
    }

    fun onAccountManagementClicked() {
        viewState.openAccountManagement(username)
    }

    /**
     * Called when the browser could not be opened; the error shows the username instead.
     */
    fun onCantOpenBrowser() {
        viewState.showBrowserError(username)
    }

    fun onGetMoreTimeClicked() {
        viewState.openSupportEmail()
    }

    fun onNoEmailClientFound() {
        viewState.showNoEmailClientDialog()
    }

    fun onCopyEmailClick(label: String, text: String) {
        clipboardCopier.copyToClipboard(label, text)
    }

    /**
     * Staying on Premium takes two steps: this dialog, then onConfirmStayOnPremium closes the
     * screen.
     */
    fun onStayPremiumClicked() {
        viewState.showStayOnPremiumDialog()
    }

    fun onConfirmStayOnPremium() {
        viewState.closeExpiredTeamTrialScreen()
    }

    /**
     * Deciding later and closeScreen both lead to the account screen.
     */
    fun onDecideLaterClicked() {
        viewState.showAccountScreen()
    }

    fun closeScreen() {
        viewState.showAccountScreen()
    }
}
