/*
 * Declares the team-name screen's commands: setup and the current team name are kept for replay,
 * while button visibility and navigation run once.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamTrialNameView extends MvpView {

    @AddToEndSingle
    void setTeamName(String teamName);

    @OneExecution
    void updateContinueButtonVisibility(boolean shouldShowButton);

    /**
     * Both navigation commands take the same five values in the same order.
     */
    @OneExecution
    void navigateToLoadingScreen(String teamName, long teamId, String email, String companyName, boolean isTrialAcknowledgementCheckboxChecked);

    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateToCreateAccountScreen(String teamName, long teamId, String email, String companyName, boolean isTrialAcknowledgementCheckboxChecked);

    @OneExecution
    void navigateUp();
}
