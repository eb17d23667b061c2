/*
 * Supplies a new SharingProcessViewState per call, where Moxy keeps ShareCredentialsPresenter's
 * view commands for views that attach later.
 */
package com.server.auditor.ssh.client.presenters.sharing;

import com.server.auditor.ssh.client.sharing.SharingProcessViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class ShareCredentialsPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new SharingProcessViewState();
    }
}
