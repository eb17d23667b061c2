/*
 * Declares one command that opens the success screen once for a team id.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamTrialSuccessView extends MvpView {

    @OneExecution
    void navigateToSuccessScreen(long teamId);
}
