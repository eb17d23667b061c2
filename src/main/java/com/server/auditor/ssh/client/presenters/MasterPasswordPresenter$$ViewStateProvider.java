/*
 * Supplies Moxy with the view state for MasterPasswordPresenter: each call returns a new
 * AuthViewState.
 */
package com.server.auditor.ssh.client.presenters;

import com.server.auditor.ssh.client.view.AuthViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class MasterPasswordPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new AuthViewState();
    }
}
