/*
 * Gives Moxy the view state for TeamTrialExpiresInviteColleaguesPresenter: each getViewState call
 * returns a new TeamTrialExpiresInviteColleaguesViewState to hold the view's commands.
 */
package com.server.auditor.ssh.client.presenters.teamtrial;

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialExpiresInviteColleaguesViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class TeamTrialExpiresInviteColleaguesPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new TeamTrialExpiresInviteColleaguesViewState();
    }
}
