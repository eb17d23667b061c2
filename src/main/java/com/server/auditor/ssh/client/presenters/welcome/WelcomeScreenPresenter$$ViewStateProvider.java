/*
 * Gives Moxy the view state for WelcomeScreenPresenter: each getViewState call returns a new
 * SignInViewState.
 */
package com.server.auditor.ssh.client.presenters.welcome;

import com.server.auditor.ssh.client.signin.view.SignInViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class WelcomeScreenPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new SignInViewState();
    }
}
