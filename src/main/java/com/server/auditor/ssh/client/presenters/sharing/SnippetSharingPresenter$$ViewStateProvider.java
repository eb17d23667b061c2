/*
 * Hands Moxy a fresh SnippetSharingViewState on each call to record SnippetSharingPresenter's view
 * commands and replay them on reattach.
 */
package com.server.auditor.ssh.client.presenters.sharing;

import com.server.auditor.ssh.client.sharing.SnippetSharingViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class SnippetSharingPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new SnippetSharingViewState();
    }
}
