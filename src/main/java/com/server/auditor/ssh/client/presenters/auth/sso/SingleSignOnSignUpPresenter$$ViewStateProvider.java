/*
 * Supplies the view state for the single sign-on sign-up screen: each call to getViewState returns
 * a new SingleSignOnSignUpViewState for Moxy to use.
 */
package com.server.auditor.ssh.client.presenters.auth.sso;

import com.server.auditor.ssh.client.contracts.auth.SingleSignOnSignUpViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class SingleSignOnSignUpPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new SingleSignOnSignUpViewState();
    }
}
