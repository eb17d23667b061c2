/*
 * Implements ReviewView as a Moxy view state that sits between the presenter and any attached
 * views. Each method wraps its call in a command, lets viewCommands apply that command's strategy,
 * forwards the call to every attached view, and then lets the strategy settle the queue. The
 * setup, feedback visibility, emoji and description commands keep their latest instance for replay
 * to views attached later. The review request and done navigation are delivered once.
 */
package com.server.auditor.ssh.client.review.view;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class ReviewViewState extends MvpViewState<ReviewView> implements ReviewView {

    @Override
    public void initViews() {
        InitViewsCommand command = new InitViewsCommand();
        // The command is queued before the view check, so setup still runs when a view attaches
        // later; an earlier initViews command is replaced rather than kept alongside it.
        this.viewCommands.beforeApply(command);

        // Returning here skips afterApply, so the command stays queued and is applied when a view
        // attaches.
        if (hasNotView()) {
            return;
        }

        for(ReviewView currentView : this.views) {
            currentView.initViews();
        }
        // For an AddToEndSingle command afterApply leaves it queued, so every later attach replays
        // setup.
        this.viewCommands.afterApply(command);
    }

    @Override
    public void updateTextFeedbackVisibility(ReviewView.ReviewOutcome outcome) {
        // The command holds the outcome reference it is given and hands that same object to the
        // view on replay.
        UpdateTextFeedbackVisibilityCommand command = new UpdateTextFeedbackVisibilityCommand(outcome);
        this.viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for(ReviewView currentView : this.views) {
            currentView.updateTextFeedbackVisibility(outcome);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void requestOpenLeaveReview() {
        // One-shot: afterApply removes the command once it has been delivered, so a re-created
        // view is not asked to open the review again; with no view attached it waits and runs once
        // on attach.
        RequestOpenLeaveReviewCommand command = new RequestOpenLeaveReviewCommand();
        this.viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for(ReviewView currentView : this.views) {
            currentView.requestOpenLeaveReview();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void navigateDone() {
        NavigateDoneCommand command = new NavigateDoneCommand();
        this.viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for(ReviewView currentView : this.views) {
            currentView.navigateDone();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showSingleEmojiSelected(int emojiResId) {
        // Only the latest selection is kept: choosing one emoji and then another leaves a single
        // command, holding the second resource id, for replay.
        ShowSingleEmojiSelectedCommand command = new ShowSingleEmojiSelectedCommand(emojiResId);
        this.viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for(ReviewView currentView : this.views) {
            currentView.showSingleEmojiSelected(emojiResId);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void updateDescriptionText(String emoji) {
        // The emoji argument is stored in the command's description field and passed back
        // unchanged when the command is applied.
        UpdateDescriptionTextCommand command = new UpdateDescriptionTextCommand(emoji);
        this.viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for(ReviewView currentView : this.views) {
            currentView.updateDescriptionText(emoji);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * In each inner command, the constructor's string is the command's tag and the class argument
     * is its strategy. These, not the interface annotations, decide how this state queues and
     * replays the call.
     */
    public class InitViewsCommand extends ViewCommand<ReviewView> {
        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ReviewView mvpView) {
            mvpView.initViews();
        }
    }

    public class UpdateTextFeedbackVisibilityCommand extends ViewCommand<ReviewView> {
        public final ReviewOutcome outcome;

        UpdateTextFeedbackVisibilityCommand(ReviewOutcome outcome) {
            super("updateTextFeedbackVisibility", AddToEndSingleStrategy.class);
            this.outcome = outcome;
        }

        @Override
        public void apply(ReviewView mvpView) {
            mvpView.updateTextFeedbackVisibility(outcome);
        }
    }

    public class RequestOpenLeaveReviewCommand extends ViewCommand<ReviewView> {
        RequestOpenLeaveReviewCommand() {
            super("requestOpenLeaveReview", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ReviewView mvpView) {
            mvpView.requestOpenLeaveReview();
        }
    }

    public class NavigateDoneCommand extends ViewCommand<ReviewView> {
        NavigateDoneCommand() {
            super("navigateDone", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ReviewView mvpView) {
            mvpView.navigateDone();
        }
    }

    public class ShowSingleEmojiSelectedCommand extends ViewCommand<ReviewView> {
        public final int emojiResId;

        ShowSingleEmojiSelectedCommand(int emojiResId) {
            super("showSingleEmojiSelected", AddToEndSingleStrategy.class);
            this.emojiResId = emojiResId;
        }

        @Override
        public void apply(ReviewView mvpView) {
            mvpView.showSingleEmojiSelected(emojiResId);
        }
    }

    public class UpdateDescriptionTextCommand extends ViewCommand<ReviewView> {
        public final String description;

        UpdateDescriptionTextCommand(String description) {
            super("updateDescriptionText", AddToEndSingleStrategy.class);
            this.description = description;
        }

        @Override
        public void apply(ReviewView mvpView) {
            mvpView.updateDescriptionText(description);
        }
    }
}
