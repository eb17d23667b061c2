/*
 * Queues each SharingStartView call as a command and forwards it to all attached views, returning
 * early when none is attached. The init command stays as the latest setup for replay. The start
 * command is delivered once, either now or to the next view to attach, and then removed from the
 * queue.
 */
package com.server.auditor.ssh.client.sharing;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SharingStartViewState extends MvpViewState<SharingStartView> implements SharingStartView {

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // AddToEndSingle replaces an earlier InitViewCommand, so re-attached views get a single
        // setup call.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingStartView view : views) {
            view.initView();
        }
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void startSharingProcess() {
        StartSharingProcessCommand startSharingProcessCommand = new StartSharingProcessCommand();
        // Recorded before the view check so a start requested while detached is not lost.
        viewCommands.beforeApply(startSharingProcessCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingStartView view : views) {
            view.startSharingProcess();
        }
        // Removal here stops a re-attached view from starting the process again.
        viewCommands.afterApply(startSharingProcessCommand);
    }

    public class InitViewCommand extends ViewCommand<SharingStartView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SharingStartView mvpView) {
            mvpView.initView();
        }
    }

    public class StartSharingProcessCommand extends ViewCommand<SharingStartView> {
        StartSharingProcessCommand() {
            super("startSharingProcess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SharingStartView mvpView) {
            mvpView.startSharingProcess();
        }
    }
}
