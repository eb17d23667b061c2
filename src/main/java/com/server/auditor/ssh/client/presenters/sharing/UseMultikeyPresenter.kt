package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.sharing.SharingStartView
import moxy.MvpPresenter

/**
 * Share on the Multikey info screen goes on with the sharing.
 */
class UseMultikeyPresenter : MvpPresenter<SharingStartView>() {

    override fun onFirstViewAttach() {
        viewState.initView()
    }

    fun onShareButtonClicked() {
        viewState.startSharingProcess()
    }
}
