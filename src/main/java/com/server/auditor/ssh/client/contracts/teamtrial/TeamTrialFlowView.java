/*
 * Declares the commands the team-trial flow presenter sends to its host: a setup that depends on
 * sign-in state and is kept for replay, and one-shot navigation and finish commands that carry the
 * company name, team id, email and acknowledgement flag forward.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamTrialFlowView extends MvpView {

    @AddToEndSingle
    void initView(boolean isSignedInToAnAccount);

    @OneExecution
    void openAccountManagement(String email);

    @OneExecution
    void navigateToCompanyDetailsScreen(String companyName, long teamId, String email, boolean isTrialAcknowledgementCheckboxChecked);

    @OneExecution
    void finishFlow();

    @OneExecution
    void navigateToChooseGroupScreen(String companyName, long teamId, String email, boolean isTrialAcknowledgementCheckboxChecked);

    @OneExecution
    void navigateToCreateNewGroupScreen(String companyName, long teamId, boolean isTrialAcknowledgementCheckboxChecked);

    @OneExecution
    void finishWithSuccess(long teamId);
}
