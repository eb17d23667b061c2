/*
 * Supplies the view state for the single sign-on sign-in screen: each call to getViewState returns
 * a new SingleSignOnSignInViewState for Moxy to use.
 */
package com.server.auditor.ssh.client.presenters.auth.sso;

import com.server.auditor.ssh.client.contracts.auth.SingleSignOnSignInViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class SingleSignOnSignInPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new SingleSignOnSignInViewState();
    }
}
