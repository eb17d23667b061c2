/*
 * Returns a new TeamTrialViewState per call, in which Moxy keeps
 * PremiumTeamTrialExpiredPresenter's view commands for replay on reattach.
 */
package com.server.auditor.ssh.client.presenters.teamtrial;

import com.server.auditor.ssh.client.view.TeamTrialViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class PremiumTeamTrialExpiredPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new TeamTrialViewState();
    }
}
