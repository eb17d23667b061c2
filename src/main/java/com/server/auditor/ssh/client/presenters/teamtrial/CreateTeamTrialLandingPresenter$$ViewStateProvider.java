/*
 * Gives Moxy a new TeamTrialFlowViewState on each call to hold CreateTeamTrialLandingPresenter's
 * view commands and replay them to an attaching view.
 */
package com.server.auditor.ssh.client.presenters.teamtrial;

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialFlowViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class CreateTeamTrialLandingPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new TeamTrialFlowViewState();
    }
}
