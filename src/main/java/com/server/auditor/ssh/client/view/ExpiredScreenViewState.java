/*
 * Moxy view-state proxy for ExpiredScreenView. The presenter calls these methods. Each one wraps
 * its arguments in a command, hands it to the shared viewCommands queue, forwards the call to
 * every attached view, then tells the queue the command ran. All four commands use the
 * one-execution strategy. A command issued while no view is attached waits in the queue, is
 * applied when a view attaches, and is then removed. Each command's apply repeats the same
 * interface call with the captured arguments.
 */
package com.server.auditor.ssh.client.view;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class ExpiredScreenViewState extends MvpViewState<ExpiredScreenView>
        implements ExpiredScreenView {
    @Override
    public void showFetchingAccountScreen() {
        ShowFetchingAccountScreenCommand command
                = new ShowFetchingAccountScreenCommand();
        // This must come before the view check. The strategy queues the command here, which is
        // what lets it survive while no view is attached.
        viewCommands.beforeApply(command);

        // With no attached view the method returns before afterApply, so the command stays queued
        // for the next view to attach.
        if (hasNotView()) return;

        for (ExpiredScreenView view : views) {
            view.showFetchingAccountScreen();
        }

        // For the one-execution strategy, this removes the command again once every attached view
        // has run it.
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateToTeamTrialExpiredScreen(boolean isAdmin) {
        // isAdmin is captured in the command, so a delayed apply passes the same value the
        // presenter gave.
        NavigateToTeamTrialExpiredScreenCommand command
                = new NavigateToTeamTrialExpiredScreenCommand(isAdmin);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (ExpiredScreenView view : views) {
            view.navigateToTeamTrialExpiredScreen(isAdmin);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void finishScreen() {
        FinishScreenCommand command = new FinishScreenCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (ExpiredScreenView view : views) {
            view.finishScreen();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void navigateToPremiumExpiredScreen(boolean isPlus) {
        NavigateToPremiumExpiredScreenCommand command
                = new NavigateToPremiumExpiredScreenCommand(isPlus);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (ExpiredScreenView view : views) {
            view.navigateToPremiumExpiredScreen(isPlus);
        }

        viewCommands.afterApply(command);
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to this view state. Its
     * package-private constructor limits creation to this package.
     */
    public class FinishScreenCommand extends ViewCommand<ExpiredScreenView> {
        FinishScreenCommand() {
            super("finishScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ExpiredScreenView mvpView) {
            mvpView.finishScreen();
        }
    }

    public class ShowFetchingAccountScreenCommand
            extends ViewCommand<ExpiredScreenView> {
        ShowFetchingAccountScreenCommand() {
            super("showFetchingAccountScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ExpiredScreenView mvpView) {
            mvpView.showFetchingAccountScreen();
        }
    }

    public class NavigateToTeamTrialExpiredScreenCommand
            extends ViewCommand<ExpiredScreenView> {
        public final boolean isAdmin;

        NavigateToTeamTrialExpiredScreenCommand(boolean isAdmin) {
            super("navigateToTeamTrialExpiredScreen", OneExecutionStateStrategy.class);
            this.isAdmin = isAdmin;
        }

        @Override
        public void apply(ExpiredScreenView mvpView) {
            mvpView.navigateToTeamTrialExpiredScreen(isAdmin);
        }
    }

    public class NavigateToPremiumExpiredScreenCommand
            extends ViewCommand<ExpiredScreenView> {
        public final boolean isPlus;

        NavigateToPremiumExpiredScreenCommand(boolean isPlus) {
            super("navigateToPremiumExpiredScreen", OneExecutionStateStrategy.class);
            this.isPlus = isPlus;
        }

        @Override
        public void apply(ExpiredScreenView mvpView) {
            mvpView.navigateToPremiumExpiredScreen(isPlus);
        }
    }
}
