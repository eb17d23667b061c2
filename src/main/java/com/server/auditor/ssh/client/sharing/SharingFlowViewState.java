/*
 * Records each SharingFlowView call as a command and forwards it to every attached view, returning
 * early when none is attached. initView keeps only its latest command, with its arguments, so a
 * re-attached view is initialised with the values from the last call. The three info-screen
 * methods and finishFlow use OneExecution: calls made while no view is attached queue up in call
 * order, are delivered to the next view that attaches, and are then removed.
 */
package com.server.auditor.ssh.client.sharing;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SharingFlowViewState extends MvpViewState<SharingFlowView> implements SharingFlowView {

    @Override
    public void initView(String mSourceEmail, int mSharedKeysNumber) {
        // The command stores the email and count so a replay gives a re-attached view the same
        // arguments; a later initView call replaces it with one holding the new values.
        InitViewCommand initViewCommand = new InitViewCommand(mSourceEmail, mSharedKeysNumber);
        viewCommands.beforeApply(initViewCommand);

        // Returning here skips afterApply, which for AddToEndSingle changes nothing, since the
        // command is already queued.
        if (hasNotView()) {
            return;
        }

        for (SharingFlowView view : views) {
            view.initView(mSourceEmail, mSharedKeysNumber);
        }
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void showShareCredentialsInfoScreen() {
        // Queued before the view check so the screen is still shown on the next view to attach if
        // none is attached now.
        ShowShareCredentialsInfoScreenCommand showShareCredentialsInfoScreenCommand = new ShowShareCredentialsInfoScreenCommand();
        viewCommands.beforeApply(showShareCredentialsInfoScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingFlowView view : views) {
            view.showShareCredentialsInfoScreen();
        }
        // OneExecution removes the command here, so re-attaching does not reopen the info screen.
        viewCommands.afterApply(showShareCredentialsInfoScreenCommand);
    }

    @Override
    public void finishFlow() {
        // Example: with no view attached, showMultikeyInfoScreen then finishFlow queue two
        // commands, and the next view to attach receives both, info screen first.
        FinishFlowCommand finishFlowCommand = new FinishFlowCommand();
        viewCommands.beforeApply(finishFlowCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingFlowView view : views) {
            view.finishFlow();
        }
        // Removal after delivery means a later re-attach does not finish the flow again.
        viewCommands.afterApply(finishFlowCommand);
    }

    @Override
    public void showDoNotShareCredentialsInfoScreen() {
        // Same one-shot path as the other info screens; its place in the queue follows call order.
        ShowDoNotShareCredentialsInfoScreenCommand showDoNotShareCredentialsInfoScreenCommand = new ShowDoNotShareCredentialsInfoScreenCommand();
        viewCommands.beforeApply(showDoNotShareCredentialsInfoScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingFlowView view : views) {
            view.showDoNotShareCredentialsInfoScreen();
        }
        viewCommands.afterApply(showDoNotShareCredentialsInfoScreenCommand);
    }

    @Override
    public void showMultikeyInfoScreen() {
        ShowMultikeyInfoScreenCommand showMultikeyInfoScreenCommand = new ShowMultikeyInfoScreenCommand();
        viewCommands.beforeApply(showMultikeyInfoScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingFlowView view : views) {
            view.showMultikeyInfoScreen();
        }
        viewCommands.afterApply(showMultikeyInfoScreenCommand);
    }

    /**
     * Holds the arguments of one initView call; apply() repeats that call on a view restored from
     * the queue.
     */
    public class InitViewCommand extends ViewCommand<SharingFlowView> {
        public final String mSourceEmail;
        /**
         * Stored as a primitive, so the count replayed is the value at call time.
         */
        public final int mSharedKeysNumber;

        InitViewCommand(String mSourceEmail, int mSharedKeysNumber) {
            super("initView", AddToEndSingleStrategy.class);
            this.mSourceEmail = mSourceEmail;
            this.mSharedKeysNumber = mSharedKeysNumber;
        }

        @Override
        public void apply(SharingFlowView mvpView) {
            mvpView.initView(mSourceEmail, mSharedKeysNumber);
        }
    }

    public class ShowShareCredentialsInfoScreenCommand extends ViewCommand<SharingFlowView> {
        ShowShareCredentialsInfoScreenCommand() {
            super("showShareCredentialsInfoScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SharingFlowView mvpView) {
            mvpView.showShareCredentialsInfoScreen();
        }
    }

    public class FinishFlowCommand extends ViewCommand<SharingFlowView> {
        FinishFlowCommand() {
            super("finishFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SharingFlowView mvpView) {
            mvpView.finishFlow();
        }
    }

    public class ShowDoNotShareCredentialsInfoScreenCommand extends ViewCommand<SharingFlowView> {
        ShowDoNotShareCredentialsInfoScreenCommand() {
            super("showDoNotShareCredentialsInfoScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SharingFlowView mvpView) {
            mvpView.showDoNotShareCredentialsInfoScreen();
        }
    }

    public class ShowMultikeyInfoScreenCommand extends ViewCommand<SharingFlowView> {
        ShowMultikeyInfoScreenCommand() {
            super("showMultikeyInfoScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SharingFlowView mvpView) {
            mvpView.showMultikeyInfoScreen();
        }
    }
}
