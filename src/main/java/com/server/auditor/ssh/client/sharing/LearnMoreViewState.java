/*
 * Turns each LearnMoreView call into a queued command and forwards it to all attached views.
 * Showing the learn-more screen uses OneExecution: queued while no view is attached, delivered to
 * the next one, then removed. Initialisation uses AddToEndSingle, so the latest setup command
 * stays queued and is applied again whenever a view re-attaches.
 */
package com.server.auditor.ssh.client.sharing;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class LearnMoreViewState extends MvpViewState<LearnMoreView> implements LearnMoreView {

    @Override
    public void showLearnMoreScreen() {
        ShowLearnMoreScreenCommand showLearnMoreScreenCommand = new ShowLearnMoreScreenCommand();
        // Recorded before the view check, so a call made while detached is not lost; the early
        // return skips afterApply and keeps it queued.
        viewCommands.beforeApply(showLearnMoreScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (LearnMoreView view : views) {
            view.showLearnMoreScreen();
        }
        // afterApply removes this OneExecution command, so the screen is not shown again on
        // re-attach.
        viewCommands.afterApply(showLearnMoreScreenCommand);
    }

    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        // AddToEndSingle replaces an earlier InitViewCommand, keeping one setup call for replay.
        viewCommands.beforeApply(initViewCommand);

        if (hasNotView()) {
            return;
        }

        for (LearnMoreView view : views) {
            view.initView();
        }
        viewCommands.afterApply(initViewCommand);
    }

    public class ShowLearnMoreScreenCommand extends ViewCommand<LearnMoreView> {
        ShowLearnMoreScreenCommand() {
            super("showLearnMoreScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(LearnMoreView mvpView) {
            mvpView.showLearnMoreScreen();
        }
    }

    public class InitViewCommand extends ViewCommand<LearnMoreView> {
        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(LearnMoreView mvpView) {
            mvpView.initView();
        }
    }
}
