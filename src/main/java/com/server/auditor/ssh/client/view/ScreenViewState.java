/*
 * Buffers and forwards ScreenView calls for a Moxy presenter so that views attached later still
 * receive them. Each overridden method wraps its arguments in a command and hands it to
 * viewCommands.beforeApply. If a view is attached, the method is then called on every attached
 * view and the command goes to afterApply. The strategy named in each command's constructor
 * decides what stays in the queue that is replayed through apply.
 */
package com.server.auditor.ssh.client.view;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class ScreenViewState extends MvpViewState<ScreenView> implements ScreenView {

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // The command is recorded before the view check, so it is queued even with nothing
        // attached and can be replayed later.
        viewCommands.beforeApply(initViewCommand);

        // With no attached view, the loop and afterApply are skipped, and the queued command waits
        // for the next attachment.
        if (hasNotView()) {
            return;
        }

        // Several views can be attached, and each gets the call directly rather than through the
        // command.
        for (ScreenView viewCommand : views) {
            viewCommand.initView();
        }

        // Lets the strategy prune the queue after delivery; under add-to-end-single this command
        // stays for replay.
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void navigateUp() {
        NavigateUpCommand navigateUpCommand = new NavigateUpCommand();
        viewCommands.beforeApply(navigateUpCommand);

        if (hasNotView()) {
            return;
        }

        for (ScreenView viewCommand : views) {
            viewCommand.navigateUp();
        }

        viewCommands.afterApply(navigateUpCommand);
    }

    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand showProgressDialogCommand = new ShowProgressDialogCommand();
        viewCommands.beforeApply(showProgressDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (ScreenView viewCommand : views) {
            viewCommand.showProgressDialog();
        }

        viewCommands.afterApply(showProgressDialogCommand);
    }

    @Override
    public void hideProgressDialog() {
        HideProgressDialogCommand hideProgressDialogCommand = new HideProgressDialogCommand();
        viewCommands.beforeApply(hideProgressDialogCommand);

        if (hasNotView()) {
            return;
        }

        for (ScreenView viewCommand : views) {
            viewCommand.hideProgressDialog();
        }

        viewCommands.afterApply(hideProgressDialogCommand);
    }

    @Override
    public void finishWithSuccess() {
        FinishWithSuccessCommand finishWithSuccessCommand = new FinishWithSuccessCommand();
        viewCommands.beforeApply(finishWithSuccessCommand);

        if (hasNotView()) {
            return;
        }

        for (ScreenView viewCommand : views) {
            viewCommand.finishWithSuccess();
        }

        viewCommands.afterApply(finishWithSuccessCommand);
    }

    @Override
    public void updateConfirmButtonEnabling(boolean enabled) {
        // Example: calling this with false and then true while no view is attached queues both
        // commands, because the one-execution strategy appends without replacing. The next view to
        // attach receives false, then true, and both are then removed.
        UpdateConfirmButtonEnablingCommand updateConfirmButtonEnablingCommand = new UpdateConfirmButtonEnablingCommand(enabled);
        viewCommands.beforeApply(updateConfirmButtonEnablingCommand);

        if (hasNotView()) {
            return;
        }

        for (ScreenView viewCommand : views) {
            viewCommand.updateConfirmButtonEnabling(enabled);
        }

        viewCommands.afterApply(updateConfirmButtonEnablingCommand);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // The text is captured in the command, so a view attached later still shows this message.
        ShowErrorMessageCommand showErrorMessageCommand = new ShowErrorMessageCommand(errorMessage);
        viewCommands.beforeApply(showErrorMessageCommand);

        if (hasNotView()) {
            return;
        }

        for (ScreenView viewCommand : views) {
            viewCommand.showErrorMessage(errorMessage);
        }

        viewCommands.afterApply(showErrorMessageCommand);
    }

    /**
     * AddToEndSingleStrategy replaces any earlier InitViewCommand, so a reattaching view gets
     * initView replayed once.
     */
    public class InitViewCommand extends ViewCommand<ScreenView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ScreenView mvpView) {
            mvpView.initView();
        }
    }

    public class NavigateUpCommand extends ViewCommand<ScreenView> {

        NavigateUpCommand() {
            // The one-execution strategy adds on beforeApply and removes on afterApply, so this
            // runs once and is not replayed on reattachment.
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ScreenView mvpView) {
            mvpView.navigateUp();
        }
    }

    public class ShowProgressDialogCommand extends ViewCommand<ScreenView> {

        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ScreenView mvpView) {
            mvpView.showProgressDialog();
        }
    }

    public class HideProgressDialogCommand extends ViewCommand<ScreenView> {

        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ScreenView mvpView) {
            mvpView.hideProgressDialog();
        }
    }

    public class FinishWithSuccessCommand extends ViewCommand<ScreenView> {

        FinishWithSuccessCommand() {
            super("finishWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ScreenView mvpView) {
            mvpView.finishWithSuccess();
        }
    }

    public class UpdateConfirmButtonEnablingCommand extends ViewCommand<ScreenView> {

        /**
         * The captured argument that apply passes on when the command is replayed from the queue.
         */
        public final boolean enabled;

        UpdateConfirmButtonEnablingCommand(boolean enabled) {
            super("updateConfirmButtonEnabling", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(ScreenView mvpView) {
            mvpView.updateConfirmButtonEnabling(enabled);
        }
    }

    public class ShowErrorMessageCommand extends ViewCommand<ScreenView> {

        public final String errorMessage;

        ShowErrorMessageCommand(String errorMessage) {
            super("showErrorMessage", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(ScreenView mvpView) {
            mvpView.showErrorMessage(errorMessage);
        }
    }

}
