/*
 * Queues the result screen's navigation commands in Moxy and forwards each to the attached views.
 * All four use the one-execution strategy: a command made while no view is attached waits in the
 * queue, is applied once when a view attaches, and is then removed, so no navigation repeats after
 * a recreate. Each method follows the same order: build the command, beforeApply, return if there
 * is no view, call every view, afterApply.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamTrialResultViewState extends MvpViewState<TeamTrialResultView> implements TeamTrialResultView {

    @Override
    public void navigateToThrottlingScreen(CreateTeamTrialSharingData createTeamTrialSharingData, Integer retryAvailableIn) {
        // retryAvailableIn may be null and is stored unchanged, so the view gets null when no
        // value was given.
        NavigateToThrottlingScreenCommand navigateToThrottlingScreenCommand = new NavigateToThrottlingScreenCommand(createTeamTrialSharingData, retryAvailableIn);
        this.viewCommands.beforeApply(navigateToThrottlingScreenCommand);

        // Without a view afterApply is skipped, leaving the command queued for the next view that
        // attaches.
        if (hasNotView()) return;

        for (TeamTrialResultView view : this.views) {
            view.navigateToThrottlingScreen(createTeamTrialSharingData, retryAvailableIn);
        }

        // Removing the command only here, after the loop, means each view attached now receives it
        // before it leaves the queue.
        this.viewCommands.afterApply(navigateToThrottlingScreenCommand);
    }

    @Override
    public void navigateToErrorScreen(CreateTeamTrialSharingData createTeamTrialSharingData) {

        NavigateToErrorScreenCommand navigateToErrorScreenCommand = new NavigateToErrorScreenCommand(createTeamTrialSharingData);
        this.viewCommands.beforeApply(navigateToErrorScreenCommand);

        if (hasNotView()) return;

        for (TeamTrialResultView view : this.views) {
            view.navigateToErrorScreen(createTeamTrialSharingData);
        }

        this.viewCommands.afterApply(navigateToErrorScreenCommand);
    }

    @Override
    public void navigateToOfflineScreen(CreateTeamTrialSharingData createTeamTrialSharingData) {

        NavigateToOfflineScreenCommand navigateToOfflineScreenCommand = new NavigateToOfflineScreenCommand(createTeamTrialSharingData);
        this.viewCommands.beforeApply(navigateToOfflineScreenCommand);

        if (hasNotView()) return;

        for (TeamTrialResultView view : this.views) {
            view.navigateToOfflineScreen(createTeamTrialSharingData);
        }

        this.viewCommands.afterApply(navigateToOfflineScreenCommand);
    }

    @Override
    public void navigateToInviteColleaguesScreen(long teamId) {

        // Only the team id is captured; the view receives it unchanged when the command is
        // applied.
        NavigateToInviteColleaguesScreenCommand navigateToInviteColleaguesScreenCommand = new NavigateToInviteColleaguesScreenCommand(teamId);
        this.viewCommands.beforeApply(navigateToInviteColleaguesScreenCommand);

        if (hasNotView()) return;

        for (TeamTrialResultView view : this.views) {
            view.navigateToInviteColleaguesScreen(teamId);
        }

        this.viewCommands.afterApply(navigateToInviteColleaguesScreenCommand);
    }

    /**
     * One-execution command carrying the team id to navigateToInviteColleaguesScreen.
     */
    public class NavigateToInviteColleaguesScreenCommand extends ViewCommand<TeamTrialResultView> {
        public final long teamId;

        NavigateToInviteColleaguesScreenCommand(long teamId) {
            super("navigateToInviteColleaguesScreen", OneExecutionStateStrategy.class);
            this.teamId = teamId;
        }

        @Override
        public void apply(TeamTrialResultView mvpView) {
            mvpView.navigateToInviteColleaguesScreen(teamId);
        }
    }

    public class NavigateToThrottlingScreenCommand extends ViewCommand<TeamTrialResultView> {
        /**
         * Holds the value passed as retryAvailableIn, which may be null; apply passes it back as
         * the second argument.
         */
        public final Integer attempt;
        public final CreateTeamTrialSharingData sharingData;

        /**
         * Parameter order differs from the fields' declaration order, but apply restores the
         * method's order: sharing data first, then retryAvailableIn.
         */
        NavigateToThrottlingScreenCommand(CreateTeamTrialSharingData createTeamTrialSharingData, Integer retryAvailableIn) {
            super("navigateToThrottlingScreen", OneExecutionStateStrategy.class);
            this.sharingData = createTeamTrialSharingData;
            this.attempt = retryAvailableIn;
        }

        @Override
        public void apply(TeamTrialResultView mvpView) {
            mvpView.navigateToThrottlingScreen(sharingData, attempt);
        }
    }

    /**
     * Captures the sharing data so the error screen can be opened on a view that attaches after
     * the call.
     */
    public class NavigateToErrorScreenCommand extends ViewCommand<TeamTrialResultView> {
        public final CreateTeamTrialSharingData sharingData;

        NavigateToErrorScreenCommand(CreateTeamTrialSharingData sharingData) {
            super("navigateToErrorScreen", OneExecutionStateStrategy.class);
            this.sharingData = sharingData;
        }

        @Override
        public void apply(TeamTrialResultView mvpView) {
            mvpView.navigateToErrorScreen(sharingData);
        }
    }

    /**
     * Same shape as the error command but applied through navigateToOfflineScreen.
     */
    public class NavigateToOfflineScreenCommand extends ViewCommand<TeamTrialResultView> {
        public final CreateTeamTrialSharingData sharingData;
        NavigateToOfflineScreenCommand(CreateTeamTrialSharingData sharingData) {
            super("navigateToOfflineScreen", OneExecutionStateStrategy.class);
            this.sharingData = sharingData;
        }

        @Override
        public void apply(TeamTrialResultView mvpView) {
            mvpView.navigateToOfflineScreen(sharingData);
        }
    }
}
