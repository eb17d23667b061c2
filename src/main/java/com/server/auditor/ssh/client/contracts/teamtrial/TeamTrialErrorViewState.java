/*
 * Records each error-screen command in Moxy's queue and forwards it to the attached views. Every
 * method wraps its arguments in a command, passes it to viewCommands.beforeApply, calls the same
 * method on each view in this.views, then calls afterApply. With no view attached the method
 * returns after queueing, and the command is applied when a view next attaches. initView and
 * updateErrorDescription keep only their newest command for replay; the other three are dropped
 * once applied.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamTrialErrorViewState extends MvpViewState<TeamTrialErrorView> implements TeamTrialErrorView {
    @Override
    public void initView() {

        // beforeApply runs before the view check, so the command is queued even with no view
        // attached; moving it below the check would drop calls made while detached.
        InitViewCommand initViewCommand = new InitViewCommand();
        this.viewCommands.beforeApply(initViewCommand);

        // Returning here skips afterApply, so a one-execution command stays queued until a view
        // attaches and receives it.
        if (hasNotView()) return;

        for (TeamTrialErrorView view : this.views) {
            view.initView();
        }

        this.viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void navigateUp() {

        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        this.viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) return;

        for (TeamTrialErrorView view : this.views) {
            view.navigateUp();
        }

        // For the one-execution strategy afterApply removes the command here, so navigateUp is not
        // replayed to a view that attaches later.
        this.viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void updateErrorDescription(String errorDescription) {

        // A newer description replaces the queued command of the same kind, so a view attaching
        // later sees only the latest text, not each earlier one.
        UpdateErrorDescriptionCommand updateErrorDescriptionCommand = new UpdateErrorDescriptionCommand(errorDescription);
        this.viewCommands.beforeApply(updateErrorDescriptionCommand);

        if (hasNotView()) return;

        for (TeamTrialErrorView view : this.views) {
            view.updateErrorDescription(errorDescription);
        }

        this.viewCommands.afterApply(updateErrorDescriptionCommand);
    }

    @Override
    public void finishFlow() {

        FinishFlowCommand finishFlowCommand = new FinishFlowCommand();
        this.viewCommands.beforeApply(finishFlowCommand);

        if (hasNotView()) return;

        for (TeamTrialErrorView view : this.views) {
            view.finishFlow();
        }

        this.viewCommands.afterApply(finishFlowCommand);
    }

    @Override
    public void retryLastServerRequest(CreateTeamTrialSharingData sharingData) {

        RetryLastServerRequestCommand retryLastServerRequestCommand = new RetryLastServerRequestCommand(sharingData);
        this.viewCommands.beforeApply(retryLastServerRequestCommand);

        if (hasNotView()) return;

        for (TeamTrialErrorView view : this.views) {
            view.retryLastServerRequest(sharingData);
        }

        this.viewCommands.afterApply(retryLastServerRequestCommand);
    }

    /**
     * Replays finishFlow when Moxy restores the queue to a view; the string passed to super is the
     * command's tag, and the strategy class given with it decides how the queue treats it.
     */
    public class FinishFlowCommand extends ViewCommand<TeamTrialErrorView> {
        FinishFlowCommand() {
            super("finishFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialErrorView mvpView) {
            mvpView.finishFlow();
        }
    }

    public class UpdateErrorDescriptionCommand extends ViewCommand<TeamTrialErrorView> {
        public final String errorDescription;

        UpdateErrorDescriptionCommand(String errorDescription) {
            super("updateErrorDescription", AddToEndSingleStrategy.class);
            this.errorDescription = errorDescription;
        }

        @Override
        public void apply(TeamTrialErrorView mvpView) {
            mvpView.updateErrorDescription(errorDescription);
        }
    }

    public class RetryLastServerRequestCommand extends ViewCommand<TeamTrialErrorView> {
        public final CreateTeamTrialSharingData sharingData;

        RetryLastServerRequestCommand(CreateTeamTrialSharingData sharingData) {
            super("retryLastServerRequest", OneExecutionStateStrategy.class);
            this.sharingData = sharingData;
        }

        @Override
        public void apply(TeamTrialErrorView mvpView) {
            mvpView.retryLastServerRequest(sharingData);
        }
    }

    public class NavigateUpCommand extends ViewCommand<TeamTrialErrorView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialErrorView mvpView) {
            mvpView.navigateUp();
        }
    }

    public class InitViewCommand extends ViewCommand<TeamTrialErrorView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialErrorView mvpView) {
            mvpView.initView();
        }
    }
}
