package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.sharing.LearnMoreView
import moxy.MvpPresenter

/**
 * What Multikey needs, for an account that cannot use it; "learn more" opens its page.
 */
class MultikeyUnavailablePresenter : MvpPresenter<LearnMoreView>() {

    override fun onFirstViewAttach() {
        viewState.initView()
    }

    fun onLearnMoreButtonClicked() {
        viewState.showLearnMoreScreen()
    }
}
