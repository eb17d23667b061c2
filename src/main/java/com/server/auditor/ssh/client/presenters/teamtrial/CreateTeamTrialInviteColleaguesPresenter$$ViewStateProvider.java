/*
 * Each call hands Moxy a new TeamTrialSuccessViewState, which keeps the invite presenter's
 * navigation and other view commands for replay.
 */
package com.server.auditor.ssh.client.presenters.teamtrial;

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialSuccessViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class CreateTeamTrialInviteColleaguesPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new TeamTrialSuccessViewState();
    }
}
