package com.server.auditor.ssh.client.presenters

/**
 * The account panel as its view model drives it.
 */
interface SyncPanelView {
    fun setScreenType(screenType: Int)
}
