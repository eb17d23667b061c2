/*
 * Supplies the view state for the two-factor code screen: each call to getViewState returns a new
 * TwoFactorCodeViewState for Moxy to use.
 */
package com.server.auditor.ssh.client.presenters.auth;

import com.server.auditor.ssh.client.contracts.auth.TwoFactorCodeViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class LoginRequireTwoFactorCodePresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new TwoFactorCodeViewState();
    }
}
