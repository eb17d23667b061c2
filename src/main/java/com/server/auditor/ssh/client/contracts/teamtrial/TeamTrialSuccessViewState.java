/*
 * Queues navigateToSuccessScreen in Moxy and forwards it to each attached view; being
 * one-execution, it is delivered once, even to a view that attaches after the call, then removed.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamTrialSuccessViewState extends MvpViewState<TeamTrialSuccessView> implements TeamTrialSuccessView {
    @Override
    public void navigateToSuccessScreen(long teamId) {

        NavigateToSuccessScreenCommand navigateToSuccessScreenCommand = new NavigateToSuccessScreenCommand(teamId);
        this.viewCommands.beforeApply(navigateToSuccessScreenCommand);

        // With no view attached afterApply is skipped, so the command stays queued until a view
        // attaches.
        if (hasNotView()) return;

        for (TeamTrialSuccessView view : this.views) {
            view.navigateToSuccessScreen(teamId);
        }

        this.viewCommands.afterApply(navigateToSuccessScreenCommand);
    }

    public class NavigateToSuccessScreenCommand extends ViewCommand<TeamTrialSuccessView> {
        /**
         * The team id passed back unchanged in apply.
         */
        public final long teamId;

        NavigateToSuccessScreenCommand(long teamId) {
            super("navigateToSuccessScreen", OneExecutionStateStrategy.class);
            this.teamId = teamId;
        }

        @Override
        public void apply(TeamTrialSuccessView mvpView) {
            mvpView.navigateToSuccessScreen(teamId);
        }
    }
}
