/*
 * Queues and forwards the group-screen commands through Moxy so a reattached view catches up on
 * what it missed. Every method wraps its arguments in a command, records it with
 * viewCommands.beforeApply, returns if no view is attached, otherwise calls each view and then
 * afterApply. initView and formattingSubtitle use add-to-end-single and are replayed on each
 * reattach; continue-button visibility, the group name and both navigations are one-execution and
 * leave the queue after delivery.
 */
package com.server.auditor.ssh.client.contracts.teamtrial;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class TeamTrialGroupViewState extends MvpViewState<TeamTrialGroupView> implements TeamTrialGroupView {

    @Override
    public void initView() {

        InitViewCommand initViewCommand = new InitViewCommand();
        this.viewCommands.beforeApply(initViewCommand);

        // Without a view the command stays queued and afterApply is skipped until a view attaches
        // and receives it.
        if (hasNotView()) return;

        for (TeamTrialGroupView view : this.views) {
            view.initView();
        }

        this.viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void formattingSubtitle() {

        // No arguments are captured; replaying this command makes the view format its subtitle
        // again after reattaching.
        FormattingSubtitleCommand formattingSubtitleCommand = new FormattingSubtitleCommand();
        this.viewCommands.beforeApply(formattingSubtitleCommand);

        if (hasNotView()) return;

        for (TeamTrialGroupView view : this.views) {
            view.formattingSubtitle();
        }

        this.viewCommands.afterApply(formattingSubtitleCommand);
    }

    @Override
    public void updateContinueButtonVisibility(boolean shouldShowButton) {

        // One-execution here, so a view recreated after delivery does not get the last visibility
        // again from this queue.
        UpdateContinueButtonVisibilityCommand updateContinueButtonVisibilityCommand = new UpdateContinueButtonVisibilityCommand(shouldShowButton);
        this.viewCommands.beforeApply(updateContinueButtonVisibilityCommand);

        if (hasNotView()) return;

        for (TeamTrialGroupView view : this.views) {
            view.updateContinueButtonVisibility(shouldShowButton);
        }

        this.viewCommands.afterApply(updateContinueButtonVisibilityCommand);
    }

    @Override
    public void setGroupName(String groupName) {

        // The group name is pushed once; after a view applies it, nothing keeps it for a later
        // attach.
        SetGroupNameCommand setGroupNameCommand = new SetGroupNameCommand(groupName);
        this.viewCommands.beforeApply(setGroupNameCommand);

        if (hasNotView()) return;

        for (TeamTrialGroupView view : this.views) {
            view.setGroupName(groupName);
        }

        this.viewCommands.afterApply(setGroupNameCommand);
    }

    @Override
    public void navigateToCompanyDetailsScreen(String name, long id, String email, boolean isTrialAcknowledgementCheckboxChecked) {

        // The name and id parameters are stored as companyName and teamId in the command, and
        // apply passes them back in the same order.
        NavigateToCompanyDetailsScreenCommand navigateToCompanyDetailsScreenCommand = new NavigateToCompanyDetailsScreenCommand(name, id, email, isTrialAcknowledgementCheckboxChecked);
        this.viewCommands.beforeApply(navigateToCompanyDetailsScreenCommand);

        if (hasNotView()) return;

        for (TeamTrialGroupView view : this.views) {
            view.navigateToCompanyDetailsScreen(name, id, email, isTrialAcknowledgementCheckboxChecked);
        }

        this.viewCommands.afterApply(navigateToCompanyDetailsScreenCommand);
    }

    @Override
    public void navigateUp() {

        // afterApply drops this one-execution command once every attached view has navigated up.
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        this.viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) return;

        for (TeamTrialGroupView view : this.views) {
            view.navigateUp();
        }

        this.viewCommands.afterApply(navigateUpCommand);
    }

    /**
     * Replays initView with no arguments; only the newest instance is kept in the queue.
     */
    public class InitViewCommand extends ViewCommand<TeamTrialGroupView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialGroupView mvpView) {
            mvpView.initView();
        }
    }

    public class FormattingSubtitleCommand extends ViewCommand<TeamTrialGroupView> {
        FormattingSubtitleCommand() {
            super("formattingSubtitle", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TeamTrialGroupView mvpView) {
            mvpView.formattingSubtitle();
        }
    }

    /**
     * Carries the shouldShowButton flag to updateContinueButtonVisibility; the method name is
     * passed to super as its tag.
     */
    public class UpdateContinueButtonVisibilityCommand extends ViewCommand<TeamTrialGroupView> {
        public final boolean shouldShowButton;

        UpdateContinueButtonVisibilityCommand(boolean shouldShowButton) {
            super("updateContinueButtonVisibility", OneExecutionStateStrategy.class);
            this.shouldShowButton = shouldShowButton;
        }

        @Override
        public void apply(TeamTrialGroupView mvpView) {
            mvpView.updateContinueButtonVisibility(shouldShowButton);
        }
    }

    /**
     * Holds groupName for one delivery; a null name is passed through unchanged, since nothing
     * here checks it.
     */
    public class SetGroupNameCommand extends ViewCommand<TeamTrialGroupView> {
        public final String groupName;

        SetGroupNameCommand(String groupName) {
            super("setGroupName", OneExecutionStateStrategy.class);
            this.groupName = groupName;
        }

        @Override
        public void apply(TeamTrialGroupView mvpView) {
            mvpView.setGroupName(groupName);
        }
    }

    /**
     * Captures the company name, team id, email and acknowledgement flag so the navigation can run
     * on a view that attaches later.
     */
    public class NavigateToCompanyDetailsScreenCommand extends ViewCommand<TeamTrialGroupView> {
        public final String companyName;
        public final long teamId;
        public final String email;
        public final boolean trialFlowAcknowledged;

        NavigateToCompanyDetailsScreenCommand(String companyName, long teamId, String email, boolean trialFlowAcknowledged) {
            super("navigateToCompanyDetailsScreen", OneExecutionStateStrategy.class);
            this.companyName = companyName;
            this.teamId = teamId;
            this.email = email;
            this.trialFlowAcknowledged = trialFlowAcknowledged;
        }

        @Override
        public void apply(TeamTrialGroupView mvpView) {
            mvpView.navigateToCompanyDetailsScreen(companyName, teamId, email, trialFlowAcknowledged);
        }
    }

    /**
     * Argument-free one-execution command; apply calls navigateUp on the view Moxy hands it.
     */
    public class NavigateUpCommand extends ViewCommand<TeamTrialGroupView> {
        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(TeamTrialGroupView mvpView) {
            mvpView.navigateUp();
        }
    }
}
