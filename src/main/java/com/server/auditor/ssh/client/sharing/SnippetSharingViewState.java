/*
 * Records each SnippetSharingView call as a command and forwards it to every attached view,
 * returning before delivery when none is attached. initViews uses AddToEndSingle, so the latest
 * snippet list is replayed whenever a view re-attaches. Both navigation methods use OneExecution:
 * a call made while detached waits for the next view, and each is removed after delivery so
 * navigation is not repeated.
 */
package com.server.auditor.ssh.client.sharing;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SnippetSharingViewState extends MvpViewState<SnippetSharingView> implements SnippetSharingView {

    @Override
    public void navigateSnippetSharingProcessScreen(long[] ids) {
        // The command keeps the ids array reference, since the constructor does not copy it, so
        // changes to the array before a queued delivery reach the view.
        NavigateSnippetSharingProcessScreenCommand navigateSnippetSharingProcessScreenCommand = new NavigateSnippetSharingProcessScreenCommand(ids);
        viewCommands.beforeApply(navigateSnippetSharingProcessScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (SnippetSharingView view : views) {
            view.navigateSnippetSharingProcessScreen(ids);
        }
        // afterApply removes the delivered navigation command from the queue.
        viewCommands.afterApply(navigateSnippetSharingProcessScreenCommand);
    }

    @Override
    public void navigateBack() {
        NavigateBackCommand navigateBackCommand = new NavigateBackCommand();
        // With no view attached this command waits in the queue and is applied, after any earlier
        // one-shot commands, on the next view to attach.
        viewCommands.beforeApply(navigateBackCommand);

        if (hasNotView()) {
            return;
        }

        for (SnippetSharingView view : views) {
            view.navigateBack();
        }
        viewCommands.afterApply(navigateBackCommand);
    }

    @Override
    public void initViews(List<? extends SnippetItem> items) {
        // AddToEndSingle replaces any earlier InitViewsCommand, so only the latest list is
        // replayed; the list reference itself is stored, not copied.
        InitViewsCommand initViewsCommand = new InitViewsCommand(items);
        viewCommands.beforeApply(initViewsCommand);

        if (hasNotView()) {
            return;
        }

        for (SnippetSharingView view : views) {
            view.initViews(items);
        }
        viewCommands.afterApply(initViewsCommand);
    }

    /**
     * apply() repeats navigateBack on the view the queue is restoring.
     */
    public class NavigateBackCommand extends ViewCommand<SnippetSharingView> {
        NavigateBackCommand() {
            super("navigateBack", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SnippetSharingView mvpView) {
            mvpView.navigateBack();
        }
    }

    public class NavigateSnippetSharingProcessScreenCommand extends ViewCommand<SnippetSharingView> {
        public final long[] ids;

        NavigateSnippetSharingProcessScreenCommand(long[] ids) {
            super("navigateSnippetSharingProcessScreen", OneExecutionStateStrategy.class);
            this.ids = ids;
        }

        @Override
        public void apply(SnippetSharingView mvpView) {
            mvpView.navigateSnippetSharingProcessScreen(ids);
        }
    }

    public class InitViewsCommand extends ViewCommand<SnippetSharingView> {
        /**
         * The wildcard type matches the interface signature, so any list of SnippetItem subtypes
         * can be stored and passed back unchanged.
         */
        public final List<? extends SnippetItem> items;

        InitViewsCommand(List<? extends SnippetItem> items) {
            super("initViews", AddToEndSingleStrategy.class);
            this.items = items;
        }

        @Override
        public void apply(SnippetSharingView mvpView) {
            mvpView.initViews(items);
        }
    }
}
