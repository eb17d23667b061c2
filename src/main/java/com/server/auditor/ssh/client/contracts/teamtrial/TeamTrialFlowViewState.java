/*
 * Mirrors each flow command into Moxy's command queue before forwarding it to every attached view,
 * so a view that is absent or recreated still receives it. Each method builds a command from its
 * arguments, calls viewCommands.beforeApply, returns early if no view is attached, otherwise calls
 * each view and then afterApply. Only initView uses the add-to-end-single strategy, so its newest
 * call is replayed on every reattach; the navigation and finish commands run once and then leave
 * the queue. The nested command classes copy their arguments into public final fields and pass
 * them back unchanged in apply.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamTrialFlowViewState extends MvpViewState<TeamTrialFlowView> implements TeamTrialFlowView {
    @Override
    public void initView(boolean isSignedInToAnAccount) {

        // isSignedInToAnAccount is frozen in the command, so a view that attaches later is set up
        // with the value of the newest initView call.
        InitViewCommand initViewCommand = new InitViewCommand(isSignedInToAnAccount);
        this.viewCommands.beforeApply(initViewCommand);

        // With no view attached afterApply is not reached; the queued command is applied when a
        // view attaches.
        if (hasNotView()) return;

        for (TeamTrialFlowView view : this.views) {
            view.initView(isSignedInToAnAccount);
        }

        this.viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void finishFlow() {

        FinishFlowCommand finishFlowCommand = new FinishFlowCommand();
        this.viewCommands.beforeApply(finishFlowCommand);

        if (hasNotView()) return;

        for (TeamTrialFlowView view : this.views) {
            view.finishFlow();
        }

        // afterApply removes this one-execution command, so finishFlow is not repeated if the view
        // is recreated.
        this.viewCommands.afterApply(finishFlowCommand);
    }

    @Override
    public void navigateToChooseGroupScreen(String companyName, long teamId, String email, boolean isTrialAcknowledgementCheckboxChecked) {

        // The checkbox flag is stored in the command's trialFlowAcknowledged field; argument order
        // is kept, so the view receives the same four values.
        NavigateToChooseGroupScreenCommand navigateToChooseGroupScreenCommand = new NavigateToChooseGroupScreenCommand(companyName, teamId, email, isTrialAcknowledgementCheckboxChecked);
        this.viewCommands.beforeApply(navigateToChooseGroupScreenCommand);

        if (hasNotView()) return;

        for (TeamTrialFlowView view : this.views) {
            view.navigateToChooseGroupScreen(companyName, teamId, email, isTrialAcknowledgementCheckboxChecked);
        }

        this.viewCommands.afterApply(navigateToChooseGroupScreenCommand);
    }

    @Override
    public void navigateToCreateNewGroupScreen(String companyName, long teamId, boolean isTrialAcknowledgementCheckboxChecked) {

        // Unlike the company-details and choose-group commands, this one carries no email, only
        // company name, team id and the acknowledgement flag.
        NavigateToCreateNewGroupScreenCommand navigateToCreateNewGroupScreenCommand = new NavigateToCreateNewGroupScreenCommand(companyName, teamId, isTrialAcknowledgementCheckboxChecked);
        this.viewCommands.beforeApply(navigateToCreateNewGroupScreenCommand);

        if (hasNotView()) return;

        for (TeamTrialFlowView view : this.views) {
            view.navigateToCreateNewGroupScreen(companyName, teamId, isTrialAcknowledgementCheckboxChecked);
        }

        this.viewCommands.afterApply(navigateToCreateNewGroupScreenCommand);
    }

    @Override
    public void openAccountManagement(String email) {

        // The email is held until a view applies this command once; it is not kept after that.
        OpenAccountManagementCommand openAccountManagementCommand = new OpenAccountManagementCommand(email);
        this.viewCommands.beforeApply(openAccountManagementCommand);

        if (hasNotView()) return;

        for (TeamTrialFlowView view : this.views) {
            view.openAccountManagement(email);
        }

        this.viewCommands.afterApply(openAccountManagementCommand);
    }

    @Override
    public void navigateToCompanyDetailsScreen(String companyName, long teamId, String email, boolean isTrialAcknowledgementCheckboxChecked) {

        NavigateToCompanyDetailsScreenCommand navigateToCompanyDetailsScreenCommand = new NavigateToCompanyDetailsScreenCommand(companyName, teamId, email, isTrialAcknowledgementCheckboxChecked);
        this.viewCommands.beforeApply(navigateToCompanyDetailsScreenCommand);

        if (hasNotView()) return;

        for (TeamTrialFlowView view : this.views) {
            view.navigateToCompanyDetailsScreen(companyName, teamId, email, isTrialAcknowledgementCheckboxChecked);
        }

        this.viewCommands.afterApply(navigateToCompanyDetailsScreenCommand);
    }

    @Override
    public void finishWithSuccess(long teamId) {

        // Only the team id travels with the success command; it is queued once and dropped after a
        // view applies it.
        FinishWithSuccessCommand finishWithSuccessCommand = new FinishWithSuccessCommand(teamId);
        this.viewCommands.beforeApply(finishWithSuccessCommand);

        if (hasNotView()) return;

        for (TeamTrialFlowView view : this.views) {
            view.finishWithSuccess(teamId);
        }

        this.viewCommands.afterApply(finishWithSuccessCommand);
    }

    /**
     * Replays initView with the captured sign-in flag; its add-to-end-single strategy keeps one
     * instance in the queue, replacing any earlier one.
     */
    public class InitViewCommand extends ViewCommand<TeamTrialFlowView> {
        public final boolean isSignedInToAnAccount;

        InitViewCommand(boolean isSignedInToAnAccount) {
            super("initView", AddToEndSingleStrategy.class);
            this.isSignedInToAnAccount = isSignedInToAnAccount;
        }

        @Override
        public void apply(TeamTrialFlowView mvpView) {
            mvpView.initView(isSignedInToAnAccount);
        }
    }

    public class NavigateToCompanyDetailsScreenCommand extends ViewCommand<TeamTrialFlowView> {
        public final String companyName;
        public final long teamId;
        public final String email;
        /**
         * Holds the value passed as isTrialAcknowledgementCheckboxChecked; apply hands it back as
         * the fourth argument.
         */
        public final boolean trialFlowAcknowledged;

        NavigateToCompanyDetailsScreenCommand(String companyName, long teamId, String email, boolean trialFlowAcknowledged) {
            super("navigateToCompanyDetailsScreen", OneExecutionStateStrategy.class);
            this.companyName = companyName;
            this.teamId = teamId;
            this.email = email;
            this.trialFlowAcknowledged = trialFlowAcknowledged;
        }

        @Override
        public void apply(TeamTrialFlowView mvpView) {
            mvpView.navigateToCompanyDetailsScreen(companyName, teamId, email, trialFlowAcknowledged);
        }
    }

    /**
     * One-execution command with no arguments; apply simply repeats finishFlow on the view it is
     * given.
     */
    public class FinishFlowCommand extends ViewCommand<TeamTrialFlowView> {
        FinishFlowCommand() {
            super("finishFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialFlowView mvpView) {
            mvpView.finishFlow();
        }
    }

    /**
     * Carries the team id of the finished flow with the one-execution strategy, so after its first
     * delivery it is removed from the queue.
     */
    public class FinishWithSuccessCommand extends ViewCommand<TeamTrialFlowView> {
        public final long teamId;

        FinishWithSuccessCommand(long teamId) {
            super("finishWithSuccess", OneExecutionStateStrategy.class);
            this.teamId = teamId;
        }

        @Override
        public void apply(TeamTrialFlowView mvpView) {
            mvpView.finishWithSuccess(teamId);
        }
    }

    /**
     * Holds the email for openAccountManagement; the string passed to super is the command's tag.
     */
    public class OpenAccountManagementCommand extends ViewCommand<TeamTrialFlowView> {
        public final String email;

        OpenAccountManagementCommand(String email) {
            super("openAccountManagement", OneExecutionStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(TeamTrialFlowView mvpView) {
            mvpView.openAccountManagement(email);
        }
    }

    /**
     * Same four fields as the company-details command, but apply calls navigateToChooseGroupScreen
     * with them in the same order.
     */
    public class NavigateToChooseGroupScreenCommand extends ViewCommand<TeamTrialFlowView> {
        public final String companyName;
        public final long teamId;
        public final String email;
        public final boolean trialFlowAcknowledged;

        NavigateToChooseGroupScreenCommand(String companyName, long teamId, String email, boolean trialFlowAcknowledged) {
            super("navigateToChooseGroupScreen", OneExecutionStateStrategy.class);
            this.companyName = companyName;
            this.teamId = teamId;
            this.email = email;
            this.trialFlowAcknowledged = trialFlowAcknowledged;
        }

        @Override
        public void apply(TeamTrialFlowView mvpView) {
            mvpView.navigateToChooseGroupScreen(companyName, teamId, email, trialFlowAcknowledged);
        }
    }

    /**
     * Three-field variant without email; apply passes company name, team id and flag to
     * navigateToCreateNewGroupScreen.
     */
    public class NavigateToCreateNewGroupScreenCommand extends ViewCommand<TeamTrialFlowView> {
        public final String companyName;
        public final long teamId;
        public final boolean trialFlowAcknowledged;

        NavigateToCreateNewGroupScreenCommand(String companyName, long teamId, boolean trialFlowAcknowledged) {
            super("navigateToCreateNewGroupScreen", OneExecutionStateStrategy.class);
            this.companyName = companyName;
            this.teamId = teamId;
            this.trialFlowAcknowledged = trialFlowAcknowledged;
        }

        @Override
        public void apply(TeamTrialFlowView mvpView) {
            mvpView.navigateToCreateNewGroupScreen(companyName, teamId, trialFlowAcknowledged);
        }
    }
}
