package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.sharing.SharingProcessView
import moxy.MvpPresenter

/**
 * Share on the "share credentials" info screen goes on with the sharing.
 */
class ShareCredentialsPresenter : MvpPresenter<SharingProcessView>() {

    override fun onFirstViewAttach() {
        viewState.initView()
    }

    fun onShareButtonClicked() {
        viewState.startSharingProcess()
    }
}
