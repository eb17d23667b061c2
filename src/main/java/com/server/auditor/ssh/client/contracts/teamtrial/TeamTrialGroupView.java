/*
 * Declares the group step's view calls in Java: showing the step and its subtitle, the continue
 * button, the group name, leaving, and the move on to company details.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.MvpView;

/**
 * The group step's calls as TeamTrialGroupViewState records them.
 */
public interface TeamTrialGroupView extends MvpView {

    void initView();

    void formattingSubtitle();

    void updateContinueButtonVisibility(boolean shouldShowButton);

    void setGroupName(String groupName);

    void navigateToCompanyDetailsScreen(String companyName, long teamId, String email, boolean isTrialAcknowledgementCheckboxChecked);

    void navigateUp();
}
