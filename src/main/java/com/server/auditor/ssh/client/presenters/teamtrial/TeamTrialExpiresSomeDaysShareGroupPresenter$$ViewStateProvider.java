/*
 * Gives Moxy the view state for TeamTrialExpiresSomeDaysShareGroupPresenter: each getViewState
 * call returns a new TeamTrialExpiresSomeDaysShareGroupViewState to hold the view's commands.
 */
package com.server.auditor.ssh.client.presenters.teamtrial;

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialExpiresSomeDaysShareGroupViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class TeamTrialExpiresSomeDaysShareGroupPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new TeamTrialExpiresSomeDaysShareGroupViewState();
    }
}
