/*
 * Declares the setup screen's commands; display state such as the existing group's info and image
 * visibility is replayed on reattach, while the group name and navigation run once.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import com.server.auditor.ssh.client.repositories.team.TeamTrialGroupParams;
import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamTrialSetupView extends MvpView {

    @AddToEndSingle
    void setExistGroupView(TeamTrialGroupParams.Group.Info groupParameters);

    @AddToEndSingle
    void initView();

    @AddToEndSingle
    void formattingSubtitle();

    /**
     * Unlike the display setters here, it is not replayed.
     */
    @OneExecution
    void setGroupName(String groupName);

    @OneExecution
    void navigateToCompanyDetailsScreen(String companyName, long teamId, String email, boolean isTrialAcknowledgementCheckboxChecked);

    @AddToEndSingle
    void setGroupCheckerImageVisibility(int visibility);

    @OneExecution
    void navigateUp();

}
