/*
 * Each call gives Moxy a new SharingModeViewState, which holds
 * SuccessSharingCredentialsPresenter's view commands and replays them to an attaching view.
 */
package com.server.auditor.ssh.client.presenters.sharing;

import com.server.auditor.ssh.client.sharing.SharingModeViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class SuccessSharingCredentialsPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new SharingModeViewState();
    }
}
