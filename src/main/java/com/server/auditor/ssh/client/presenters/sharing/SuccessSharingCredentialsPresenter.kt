package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.sharing.SharingModeView
import moxy.MvpPresenter

/**
 * The end of the flow: the group with the mode chosen; back closes the flow with that mode.
 */
class SuccessSharingCredentialsPresenter(
    private val sharingMode: String,
    private val groupName: String,
    private val hostsCount: Int
) : MvpPresenter<SharingModeView>() {

    override fun onFirstViewAttach() {
        viewState.initView(groupName, hostsCount)
        when (sharingMode) {
            "credentials_sharing" -> viewState.setUIForSharedMode(groupName)
            "multikey" -> viewState.setUIForMultipleKeyMode(groupName)
            else -> viewState.setUIForNoSharedMode(groupName)
        }
    }

    fun onBackPressed() {
        viewState.closeFlow()
    }
}
