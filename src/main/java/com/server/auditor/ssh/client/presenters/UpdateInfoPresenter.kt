/*
 * Turns settings-screen actions into view commands. An install click goes to an UpdateInteractor,
 * which answers through this presenter's Callback. Depending on whether Play Services are
 * available, the presenter then opens Google Play or the Android website. Each view call is
 * launched on presenterScope, so it is tied to the presenter's lifetime.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.expiry.UpdateInteractor
import com.server.auditor.ssh.client.view.SettingsView
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class UpdateInfoPresenter : MvpPresenter<SettingsView>(), UpdateInteractor.Callback {

    /**
     * This presenter is the callback, so installUpdate results come back through the two overrides
     * below.
     */
    private val updateInteractor = UpdateInteractor(this)

    override fun onFirstViewAttach() {
        presenterScope.launch {
            viewState.initView()
        }
    }

    fun onInstallUpdateButtonClicked() {
        presenterScope.launch {
            updateInteractor.installUpdate()
        }
    }

    override fun onPlayServicesAreAvailable() {
        presenterScope.launch {
            viewState.openGooglePlayForUpdating()
        }
    }

    override fun onPlayServicesAreNotUnavailable() {
        presenterScope.launch {
            viewState.openAndroidWebsite()
        }
    }

    fun onLogoutButtonClicked() {
        presenterScope.launch {
            viewState.onClickLogout()
        }
    }
}
