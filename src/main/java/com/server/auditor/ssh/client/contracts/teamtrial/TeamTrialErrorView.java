/*
 * Declares the commands a presenter sends to the team-trial error screen; setup and error text are
 * kept for replay to a reattached view, while the rest run once.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamTrialErrorView extends MvpView {

    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateUp();

    @AddToEndSingle
    void updateErrorDescription(String errorDescription);

    @OneExecution
    void finishFlow();

    @OneExecution
    void retryLastServerRequest(CreateTeamTrialSharingData sharingData);
}
