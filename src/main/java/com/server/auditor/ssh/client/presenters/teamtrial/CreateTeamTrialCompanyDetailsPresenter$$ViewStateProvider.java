/*
 * Moxy receives a new TeamTrialNameViewState from each call; the company-details presenter's view
 * commands are kept there and replayed on reattach.
 */
package com.server.auditor.ssh.client.presenters.teamtrial;

import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialNameViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class CreateTeamTrialCompanyDetailsPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new TeamTrialNameViewState();
    }
}
