/*
 * Records each SharingModeView call as a command and forwards it to every attached view, returning
 * before delivery when none is attached. initView uses AddToEndSingle, so only its latest command,
 * with its email and count, is replayed when a view re-attaches. The three setUIFor methods and
 * closeFlow use OneExecution: they wait in the queue while no view is attached, run in call order
 * on the next view, and are removed once delivered.
 */
package com.server.auditor.ssh.client.sharing;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SharingModeViewState extends MvpViewState<SharingModeView> implements SharingModeView {

    @Override
    public void setUIForMultipleKeyMode(String email) {
        SetUIForMultipleKeyModeCommand setUIForMultipleKeyModeCommand = new SetUIForMultipleKeyModeCommand(email);
        // Example: with no view attached, setUIForSharedMode then setUIForNoSharedMode queue both
        // commands; on attach the view receives them in that order, so the no-shared UI is applied
        // last.
        viewCommands.beforeApply(setUIForMultipleKeyModeCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingModeView view : views) {
            view.setUIForMultipleKeyMode(email);
        }
        // After delivery the command is removed, so a re-attached view does not get this mode's UI
        // setup again from the queue.
        viewCommands.afterApply(setUIForMultipleKeyModeCommand);
    }

    @Override
    public void initView(String email, int keysNumber) {
        InitViewCommand initViewCommand = new InitViewCommand(email, keysNumber);
        // AddToEndSingle replaces any earlier InitViewCommand, so repeated calls leave one command
        // holding the latest email and key count.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingModeView view : views) {
            view.initView(email, keysNumber);
        }
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void setUIForNoSharedMode(String email) {
        SetUIForNoSharedModeCommand setUIForNoSharedModeCommand = new SetUIForNoSharedModeCommand(email);
        viewCommands.beforeApply(setUIForNoSharedModeCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingModeView view : views) {
            view.setUIForNoSharedMode(email);
        }
        viewCommands.afterApply(setUIForNoSharedModeCommand);
    }


    @Override
    public void setUIForSharedMode(String email) {
        // Like the other mode setters, queued before the view check so a call made while detached
        // still reaches the next view.
        SetUIForSharedModeCommand setUIForSharedModeCommand = new SetUIForSharedModeCommand(email);
        viewCommands.beforeApply(setUIForSharedModeCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingModeView view : views) {
            view.setUIForSharedMode(email);
        }
        viewCommands.afterApply(setUIForSharedModeCommand);
    }

    @Override
    public void closeFlow() {
        // A closeFlow made while detached waits in the queue behind any earlier one-shot commands,
        // so those are applied first.
        CloseFlowCommand closeFlowCommand = new CloseFlowCommand();
        viewCommands.beforeApply(closeFlowCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingModeView view : views) {
            view.closeFlow();
        }
        viewCommands.afterApply(closeFlowCommand);
    }

    /**
     * Each mode command stores its string so a delayed delivery passes the same value.
     */
    public class SetUIForMultipleKeyModeCommand extends ViewCommand<SharingModeView> {
        public final String email;

        SetUIForMultipleKeyModeCommand(String email) {
            super("setUIForMultipleKeyMode", OneExecutionStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(SharingModeView mvpView) {
            mvpView.setUIForMultipleKeyMode(email);
        }
    }

    /**
     * apply() repeats initView with the stored values on a view restored from the queue.
     */
    public class InitViewCommand extends ViewCommand<SharingModeView> {
        public final String email;
        public final int keysNumber;

        InitViewCommand(String email, int keysNumber) {
            super("initView", AddToEndSingleStrategy.class);
            this.email = email;
            this.keysNumber = keysNumber;
        }

        @Override
        public void apply(SharingModeView mvpView) {
            mvpView.initView(email, keysNumber);
        }
    }

    public class SetUIForNoSharedModeCommand extends ViewCommand<SharingModeView> {
        public final String email;

        SetUIForNoSharedModeCommand(String email) {
            super("setUIForNoSharedMode", OneExecutionStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(SharingModeView mvpView) {
            mvpView.setUIForNoSharedMode(email);
        }
    }

    public class SetUIForSharedModeCommand extends ViewCommand<SharingModeView> {
        public final String email;

        SetUIForSharedModeCommand(String email) {
            super("setUIForSharedMode", OneExecutionStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(SharingModeView mvpView) {
            mvpView.setUIForSharedMode(email);
        }
    }

    public class CloseFlowCommand extends ViewCommand<SharingModeView> {
        CloseFlowCommand() {
            super("closeFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SharingModeView mvpView) {
            mvpView.closeFlow();
        }
    }
}
