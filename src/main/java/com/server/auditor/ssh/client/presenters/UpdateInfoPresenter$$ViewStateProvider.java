/*
 * Supplies Moxy with the view state for UpdateInfoPresenter: each call returns a new
 * SettingsViewState.
 */
package com.server.auditor.ssh.client.presenters;

import com.server.auditor.ssh.client.view.SettingsViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class UpdateInfoPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new SettingsViewState();
    }
}
