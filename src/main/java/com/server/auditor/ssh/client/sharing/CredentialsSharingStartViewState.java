/*
 * Queues each CredentialsSharingStartView call as a command and forwards it to every attached
 * view, returning before delivery when none is attached. The init command stays queued as the
 * latest setup, so a view that attaches later is initialised. The start command is removed after
 * it has reached the attached views, so re-attaching does not restart the sharing process.
 */
package com.server.auditor.ssh.client.sharing;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class CredentialsSharingStartViewState extends MvpViewState<CredentialsSharingStartView> implements CredentialsSharingStartView {

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // Recorded before the view check; AddToEndSingle replaces any earlier InitViewCommand, so
        // repeated calls leave one setup command.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (CredentialsSharingStartView view : views) {
            view.initView();
        }
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void startSharingProcess() {
        StartSharingProcessCommand startSharingProcessCommand = new StartSharingProcessCommand();
        // If no view is attached, the early return skips afterApply, so the start command waits
        // and runs on the first view to attach.
        viewCommands.beforeApply(startSharingProcessCommand);

        if (hasNotView()) {
            return;
        }

        for (CredentialsSharingStartView view : views) {
            view.startSharingProcess();
        }
        // Only after delivery does OneExecution drop the command from the queue.
        viewCommands.afterApply(startSharingProcessCommand);
    }

    public class InitViewCommand extends ViewCommand<CredentialsSharingStartView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(CredentialsSharingStartView mvpView) {
            mvpView.initView();
        }
    }

    public class StartSharingProcessCommand extends ViewCommand<CredentialsSharingStartView> {
        StartSharingProcessCommand() {
            super("startSharingProcess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(CredentialsSharingStartView mvpView) {
            mvpView.startSharingProcess();
        }
    }
}
