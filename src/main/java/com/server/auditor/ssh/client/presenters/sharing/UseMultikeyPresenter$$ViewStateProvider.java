/*
 * Returns a new SharingStartViewState per call; Moxy keeps UseMultikeyPresenter's view commands in
 * it for replay on reattach.
 */
package com.server.auditor.ssh.client.presenters.sharing;

import com.server.auditor.ssh.client.sharing.SharingStartViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class UseMultikeyPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new SharingStartViewState();
    }
}
