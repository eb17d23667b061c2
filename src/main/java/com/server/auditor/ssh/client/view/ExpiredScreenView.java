/*
 * Declares four view commands for an expired-account screen; each runs once on an attached view
 * and is then dropped, not replayed.
 */
package com.server.auditor.ssh.client.view;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

public interface ExpiredScreenView extends MvpView {
    @OneExecution
    void showFetchingAccountScreen();

    @OneExecution
    void navigateToTeamTrialExpiredScreen(boolean isAdmin);

    @OneExecution
    void finishScreen();

    @OneExecution
    void navigateToPremiumExpiredScreen(boolean isPlus);
}
