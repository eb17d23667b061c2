package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.sharing.SharingFlowView
import com.server.auditor.ssh.client.utils.CredentialsSharingModeAnalyticsInteractor
import moxy.MvpPresenter

/**
 * Choosing how a group shares its credentials: the group's name and host count, the info screen
 * of the mode picked (each pick is reported with the group's counts) and back, which ends the flow.
 */
class ChooseSharingModePresenter(
    private val groupId: Long,
    private val groupName: String,
    private val hostsCount: Int
) : MvpPresenter<SharingFlowView>() {

    private val analytics = CredentialsSharingModeAnalyticsInteractor()

    override fun onFirstViewAttach() {
        viewState.initView(groupName, hostsCount)
        analytics.trackSharingScreenOpened(groupId)
    }

    fun onDoNotShareClicked() {
        analytics.trackSharingMode(groupId, "no_credentials_sharing")
        viewState.showDoNotShareCredentialsInfoScreen()
    }

    fun onShareClicked() {
        analytics.trackSharingMode(groupId, "credentials_sharing")
        viewState.showShareCredentialsInfoScreen()
    }

    fun onMultikeyClicked() {
        analytics.trackSharingMode(groupId, "multikey")
        viewState.showMultikeyInfoScreen()
    }

    fun onBackPressed() {
        analytics.trackSharingClosed()
        viewState.finishFlow()
    }
}
