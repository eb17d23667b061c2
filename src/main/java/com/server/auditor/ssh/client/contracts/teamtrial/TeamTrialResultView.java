/*
 * Declares the result screen's four one-shot navigation commands: three carry the
 * CreateTeamTrialSharingData along, one a team id, and the throttling one a nullable
 * retryAvailableIn.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.OneExecution;

public interface TeamTrialResultView extends MvpView {

    @OneExecution
    void navigateToErrorScreen(CreateTeamTrialSharingData createTeamTrialSharingData);

    @OneExecution
    void navigateToInviteColleaguesScreen(long teamId);

    @OneExecution
    void navigateToOfflineScreen(CreateTeamTrialSharingData createTeamTrialSharingData);

    @OneExecution
    void navigateToThrottlingScreen(CreateTeamTrialSharingData createTeamTrialSharingData, Integer retryAvailableIn);

    /**
     * Static helper for calls that leave out retryAvailableIn, choosing the argument by the mask.
     */
    final class DefaultImpls {
        // Applies default arguments: bit 2 of the mask replaces the retry delay with null.
        public static void navigateToThrottlingScreenDefault(TeamTrialResultView view, CreateTeamTrialSharingData createTeamTrialSharingData, Integer retryAvailableIn, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: navigateToThrottlingScreen");
            }
            // For mask 2 or 3, mask & 2 is 2 and null is passed; for mask 0 or 1 it is 0 and
            // retryAvailableIn goes through.
            view.navigateToThrottlingScreen(createTeamTrialSharingData, (mask & 2) != 0 ? null : retryAvailableIn);
        }
    }

}
