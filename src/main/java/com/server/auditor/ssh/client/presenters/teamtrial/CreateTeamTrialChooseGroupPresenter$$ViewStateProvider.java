/*
 * Supplies Moxy with a fresh TeamTrialSetupViewState per call, keeping the group-choice
 * presenter's view commands for views that attach or reattach.
 */
package com.server.auditor.ssh.client.presenters.teamtrial;

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialSetupViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class CreateTeamTrialChooseGroupPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new TeamTrialSetupViewState();
    }
}
