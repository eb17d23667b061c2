/*
 * Supplies Moxy with a new SharingFlowViewState per call to hold and replay
 * ChooseSharingModePresenter's view commands.
 */
package com.server.auditor.ssh.client.presenters.sharing;

import com.server.auditor.ssh.client.sharing.SharingFlowViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class ChooseSharingModePresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new SharingFlowViewState();
    }
}
