/*
 * Each call returns a new TeamTrialViewState that Moxy uses to record
 * CreateTeamTrialAccountPresenter's view commands and replay them later.
 */
package com.server.auditor.ssh.client.presenters.teamtrial;

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class CreateTeamTrialAccountPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new TeamTrialViewState();
    }
}
