/*
 * Returns a fresh TeamTrialErrorViewState per call, where Moxy records
 * CreateTeamTrialErrorPresenter's commands so a reattached view receives them again.
 */
package com.server.auditor.ssh.client.presenters.teamtrial;

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialErrorViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class CreateTeamTrialErrorPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new TeamTrialErrorViewState();
    }
}
