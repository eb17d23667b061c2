/*
 * Keeps the team-name screen's commands in Moxy's queue and forwards each one to the attached
 * views. Each method builds a command, queues it with viewCommands.beforeApply, stops if no view
 * is attached, and otherwise calls every view before afterApply. setTeamName and initView are
 * add-to-end-single, so a reattached view receives the newest name and setup again; the button and
 * navigation commands are one-execution and leave the queue once applied.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamTrialNameViewState extends MvpViewState<TeamTrialNameView> implements TeamTrialNameView {

    @Override
    public void setTeamName(String teamName) {

        // A later setTeamName replaces this queued command, so a reattached view gets only the
        // newest team name.
        SetTeamNameCommand setTeamNameCommand = new SetTeamNameCommand(teamName);
        this.viewCommands.beforeApply(setTeamNameCommand);

        // Returning before afterApply leaves the command queued; Moxy applies it when a view
        // attaches.
        if (hasNotView()) return;

        for (TeamTrialNameView view : this.views) {
            view.setTeamName(teamName);
        }

        // For add-to-end-single afterApply changes nothing, so the team name stays queued for the
        // next attach.
        this.viewCommands.afterApply(setTeamNameCommand);
    }

    @Override
    public void initView() {

        // initView captures nothing, so replaying it runs the view's setup again without
        // arguments.
        InitViewCommand initViewCommand = new InitViewCommand();
        this.viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) return;

        for (TeamTrialNameView view : this.views) {
            view.initView();
        }

        this.viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void navigateToLoadingScreen(String teamName, long teamId, String email, String companyName, boolean isTrialAcknowledgementCheckboxChecked) {

        // All five arguments are copied into the command in call order; the checkbox flag lands in
        // trialFlowAcknowledged.
        NavigateToLoadingScreenCommand navigateToLoadingScreenCommand = new NavigateToLoadingScreenCommand(teamName, teamId, email, companyName, isTrialAcknowledgementCheckboxChecked);
        this.viewCommands.beforeApply(navigateToLoadingScreenCommand);

        if (hasNotView()) return;

        for (TeamTrialNameView view : this.views) {
            view.navigateToLoadingScreen(teamName, teamId, email, companyName, isTrialAcknowledgementCheckboxChecked);
        }

        this.viewCommands.afterApply(navigateToLoadingScreenCommand);
    }

    @Override
    public void updateContinueButtonVisibility(boolean shouldShowButton) {

        // Visibility is one-execution here, so after delivery it is not replayed to a recreated
        // view.
        UpdateContinueButtonVisibilityCommand updateContinueButtonVisibilityCommand = new UpdateContinueButtonVisibilityCommand(shouldShowButton);
        this.viewCommands.beforeApply(updateContinueButtonVisibilityCommand);

        if (hasNotView()) return;

        for (TeamTrialNameView view : this.views) {
            view.updateContinueButtonVisibility(shouldShowButton);
        }

        this.viewCommands.afterApply(updateContinueButtonVisibilityCommand);
    }

    @Override
    public void navigateToCreateAccountScreen(String teamName, long teamId, String email, String companyName, boolean isTrialAcknowledgementCheckboxChecked) {

        // Same five values as navigateToLoadingScreen; only the view method called differs, so the
        // two commands can be changed together.
        NavigateToCreateAccountScreenCommand navigateToCreateAccountScreenCommand = new NavigateToCreateAccountScreenCommand(teamName, teamId, email, companyName, isTrialAcknowledgementCheckboxChecked);
        this.viewCommands.beforeApply(navigateToCreateAccountScreenCommand);

        if (hasNotView()) return;

        for (TeamTrialNameView view : this.views) {
            view.navigateToCreateAccountScreen(teamName, teamId, email, companyName, isTrialAcknowledgementCheckboxChecked);
        }

        this.viewCommands.afterApply(navigateToCreateAccountScreenCommand);
    }

    @Override
    public void navigateUp() {

        // afterApply removes this command once every attached view has navigated up.
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        this.viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) return;

        for (TeamTrialNameView view : this.views) {
            view.navigateUp();
        }

        this.viewCommands.afterApply(navigateUpCommand);
    }

    /**
     * No arguments; Moxy calls apply when it delivers the queued navigateUp to a view.
     */
    public class NavigateUpCommand extends ViewCommand<TeamTrialNameView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialNameView mvpView) {
            mvpView.navigateUp();
        }
    }

    /**
     * Add-to-end-single setup command; the newest one is replayed on each attach.
     */
    public class InitViewCommand extends ViewCommand<TeamTrialNameView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialNameView mvpView) {
            mvpView.initView();
        }
    }

    public class SetTeamNameCommand extends ViewCommand<TeamTrialNameView> {
        public final String teamName;

        SetTeamNameCommand(String teamName) {
            // The strategy class given to super decides that only the newest team name stays
            // queued.
            super("setTeamName", AddToEndSingleStrategy.class);
            this.teamName = teamName;
        }

        @Override
        public void apply(TeamTrialNameView mvpView) {
            mvpView.setTeamName(teamName);
        }
    }

    /**
     * Fields mirror the method's parameters; trialFlowAcknowledged holds the checkbox flag, and
     * apply passes all five back in the same order.
     */
    public class NavigateToCreateAccountScreenCommand extends ViewCommand<TeamTrialNameView> {
        public final String teamName;
        public final long teamId;
        public final String email;
        public final String companyName;
        public final boolean trialFlowAcknowledged;

        NavigateToCreateAccountScreenCommand(String teamName, long teamId, String email, String companyName, boolean trialFlowAcknowledged) {
            super("navigateToCreateAccountScreen", OneExecutionStateStrategy.class);
            this.teamName = teamName;
            this.teamId = teamId;
            this.email = email;
            this.companyName = companyName;
            this.trialFlowAcknowledged = trialFlowAcknowledged;
        }

        @Override
        public void apply(TeamTrialNameView mvpView) {
            mvpView.navigateToCreateAccountScreen(teamName, teamId, email, companyName, trialFlowAcknowledged);
        }
    }

    /**
     * Carries shouldShowButton for one delivery to updateContinueButtonVisibility.
     */
    public class UpdateContinueButtonVisibilityCommand extends ViewCommand<TeamTrialNameView> {
        public final boolean shouldShowButton;

        UpdateContinueButtonVisibilityCommand(boolean shouldShowButton) {
            super("updateContinueButtonVisibility", OneExecutionStateStrategy.class);
            this.shouldShowButton = shouldShowButton;
        }

        @Override
        public void apply(TeamTrialNameView mvpView) {
            mvpView.updateContinueButtonVisibility(shouldShowButton);
        }
    }

    /**
     * Same five public final fields as the create-account command; apply calls
     * navigateToLoadingScreen instead.
     */
    public class NavigateToLoadingScreenCommand extends ViewCommand<TeamTrialNameView> {
        public final String teamName;
        public final long teamId;
        public final String email;
        public final String companyName;
        public final boolean trialFlowAcknowledged;

        NavigateToLoadingScreenCommand(String teamName, long teamId, String email, String companyName, boolean trialFlowAcknowledged) {
            super("navigateToLoadingScreen", OneExecutionStateStrategy.class);
            this.teamName = teamName;
            this.teamId = teamId;
            this.email = email;
            this.companyName = companyName;
            this.trialFlowAcknowledged = trialFlowAcknowledged;
        }

        @Override
        public void apply(TeamTrialNameView mvpView) {
            mvpView.navigateToLoadingScreen(teamName, teamId, email, companyName, trialFlowAcknowledged);
        }
    }
}
