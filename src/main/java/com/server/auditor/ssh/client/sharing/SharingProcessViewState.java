/*
 * Turns each SharingProcessView call into a queued command and forwards it to every attached view.
 * initView uses AddToEndSingle, so its latest command stays queued and is applied again when a
 * view re-attaches. startSharingProcess uses OneExecution: if no view is attached it waits for the
 * next one, and after delivery it is removed so the process is not started twice.
 */
package com.server.auditor.ssh.client.sharing;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SharingProcessViewState extends MvpViewState<SharingProcessView> implements SharingProcessView {

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // Recorded before the view check; an earlier InitViewCommand is removed so only one setup
        // is replayed.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingProcessView view : views) {
            view.initView();
        }
        viewCommands.afterApply(initViewCommand);
    }

    @Override
    public void startSharingProcess() {
        StartSharingProcessCommand startSharingProcessCommand = new StartSharingProcessCommand();
        // The early return below skips afterApply, keeping this command queued until a view
        // attaches.
        viewCommands.beforeApply(startSharingProcessCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingProcessView view : views) {
            view.startSharingProcess();
        }
        // afterApply drops the delivered start command from the queue.
        viewCommands.afterApply(startSharingProcessCommand);
    }

    public class InitViewCommand extends ViewCommand<SharingProcessView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SharingProcessView mvpView) {
            mvpView.initView();
        }
    }

    public class StartSharingProcessCommand extends ViewCommand<SharingProcessView> {
        StartSharingProcessCommand() {
            super("startSharingProcess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SharingProcessView mvpView) {
            mvpView.startSharingProcess();
        }
    }
}
