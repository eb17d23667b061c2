package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.sharing.CredentialsSharingStartView
import moxy.MvpPresenter

/**
 * Share on the "don't share credentials" info screen goes on with the sharing.
 */
class DoNotShareCredentialsPresenter : MvpPresenter<CredentialsSharingStartView>() {

    override fun onFirstViewAttach() {
        viewState.initView()
    }

    fun onShareButtonClicked() {
        viewState.startSharingProcess()
    }
}
