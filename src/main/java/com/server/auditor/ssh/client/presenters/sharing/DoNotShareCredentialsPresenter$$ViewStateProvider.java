/*
 * Each call returns a new CredentialsSharingStartViewState, which Moxy uses to keep and replay
 * what DoNotShareCredentialsPresenter tells its view.
 */
package com.server.auditor.ssh.client.presenters.sharing;

import com.server.auditor.ssh.client.sharing.CredentialsSharingStartViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class DoNotShareCredentialsPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new CredentialsSharingStartViewState();
    }
}
