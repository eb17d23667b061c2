/*
 * Supplies a fresh TeamTrialResultViewState per call; Moxy keeps the loading presenter's result
 * navigation there so a reattached view still gets it.
 */
package com.server.auditor.ssh.client.presenters.teamtrial;

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialResultViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class CreateTeamTrialLoadingPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new TeamTrialResultViewState();
    }
}
