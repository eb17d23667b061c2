/*
 * Supplies the view state for the sign-up screen: each call to getViewState returns a new
 * SignUpViewState for Moxy to use.
 */
package com.server.auditor.ssh.client.presenters.auth;

import com.server.auditor.ssh.client.contracts.auth.SignUpViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class RegistrationPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new SignUpViewState();
    }
}
