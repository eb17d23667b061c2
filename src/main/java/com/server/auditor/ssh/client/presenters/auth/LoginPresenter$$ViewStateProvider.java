/*
 * Supplies Moxy with the view state for LoginPresenter: each call returns a new AuthViewState from
 * the auth contracts.
 */
package com.server.auditor.ssh.client.presenters.auth;

import com.server.auditor.ssh.client.contracts.auth.AuthViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class LoginPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new AuthViewState();
    }
}
