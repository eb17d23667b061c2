/*
 * Queues each SharingDoneView call as a command and forwards it to every attached view, returning
 * early when none is attached. Three of the four commands use AddToEndSingle, so the setup,
 * success-title and check-image calls survive in the queue and are applied again when a view
 * re-attaches. navigateDone uses OneExecution and is removed once delivered. Replay follows queue
 * order, which is call order except that a repeated AddToEndSingle call moves its command to the
 * end.
 */
package com.server.auditor.ssh.client.sharing;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SharingDoneViewState extends MvpViewState<SharingDoneView> implements SharingDoneView {

    @Override
    public void initViews() {
        InitViewsCommand initViewsCommand = new InitViewsCommand();
        // AddToEndSingle drops the earlier InitViewsCommand, so a re-attached view gets one setup
        // call however many were made.
        viewCommands.beforeApply(initViewsCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingDoneView view : views) {
            view.initViews();
        }
        viewCommands.afterApply(initViewsCommand);
    }

    @Override
    public void updateTitleSuccess() {
        UpdateTitleSuccessCommand updateTitleSuccessCommand = new UpdateTitleSuccessCommand();
        // Example: initViews, updateTitleSuccess, then initViews again leaves the queue as
        // updateTitleSuccess then initViews, so a re-attached view is set up after the title
        // update.
        viewCommands.beforeApply(updateTitleSuccessCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingDoneView view : views) {
            view.updateTitleSuccess();
        }
        viewCommands.afterApply(updateTitleSuccessCommand);
    }

    @Override
    public void navigateDone() {
        NavigateDoneCommand navigateDoneCommand = new NavigateDoneCommand();
        // With no view attached this command stays queued until one attaches; once delivered it is
        // removed, so navigation is not repeated on re-attach.
        viewCommands.beforeApply(navigateDoneCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingDoneView view : views) {
            view.navigateDone();
        }
        // afterApply runs only when the command reached at least one view.
        viewCommands.afterApply(navigateDoneCommand);
    }

    @Override
    public void showCheckImage() {
        ShowCheckImageCommand showCheckImageCommand = new ShowCheckImageCommand();
        // Kept in the queue after delivery, so the check image is shown again whenever a view
        // re-attaches.
        viewCommands.beforeApply(showCheckImageCommand);

        if (hasNotView()) {
            return;
        }

        for (SharingDoneView view : views) {
            view.showCheckImage();
        }
        viewCommands.afterApply(showCheckImageCommand);
    }

    public class InitViewsCommand extends ViewCommand<SharingDoneView> {
        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SharingDoneView mvpView) {
            mvpView.initViews();
        }
    }

    public class UpdateTitleSuccessCommand extends ViewCommand<SharingDoneView> {
        UpdateTitleSuccessCommand() {
            super("updateTitleSuccess", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SharingDoneView mvpView) {
            mvpView.updateTitleSuccess();
        }
    }

    public class NavigateDoneCommand extends ViewCommand<SharingDoneView> {
        NavigateDoneCommand() {
            super("navigateDone", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SharingDoneView mvpView) {
            mvpView.navigateDone();
        }
    }

    public class ShowCheckImageCommand extends ViewCommand<SharingDoneView> {
        ShowCheckImageCommand() {
            super("showCheckImage", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SharingDoneView mvpView) {
            mvpView.showCheckImage();
        }
    }
}
