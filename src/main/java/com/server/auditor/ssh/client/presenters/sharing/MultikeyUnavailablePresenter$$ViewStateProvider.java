/*
 * Returns a fresh LearnMoreViewState per call for Moxy, holding MultikeyUnavailablePresenter's
 * view commands to replay on reattach.
 */
package com.server.auditor.ssh.client.presenters.sharing;

import com.server.auditor.ssh.client.sharing.LearnMoreViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class MultikeyUnavailablePresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new LearnMoreViewState();
    }
}
