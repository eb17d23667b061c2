/*
 * Declares what a presenter can tell the review screen to do: set up its views, show or hide text
 * feedback for an outcome, show a chosen emoji, set the description text, and fire two one-shot
 * navigation events. The Moxy strategy annotations decide which calls are kept for replay to a
 * view attached later and which are delivered once. ReviewOutcome defines three outcomes, each a
 * single shared INSTANCE.
 */
package com.server.auditor.ssh.client.review.view;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

import kotlin.jvm.internal.DefaultConstructorMarker;

public interface ReviewView extends MvpView {

    @AddToEndSingle
    void initViews();

    @AddToEndSingle
    void updateTextFeedbackVisibility(ReviewView.ReviewOutcome outcome);

    /**
     * OneExecution calls are delivered once and are not replayed to a view that attaches again, so
     * opening the review flow or finishing does not repeat.
     */
    @OneExecution
    void requestOpenLeaveReview();

    @OneExecution
    void navigateDone();

    @AddToEndSingle
    void showSingleEmojiSelected(int emojiResId);

    @AddToEndSingle
    void updateDescriptionText(String emoji);

    /**
     * The no-argument constructor is private, and each nested outcome keeps its only instance in
     * INSTANCE, so callers pass those singletons instead of constructing outcomes.
     */
    abstract class ReviewOutcome {
        private ReviewOutcome() {
        }

        /**
         * The marker argument is ignored; the nested outcomes pass null only to reach the private
         * constructor.
         */
        public ReviewOutcome(DefaultConstructorMarker marker) {
            this();
        }

        public final static class DismissedOutcome extends ReviewOutcome {

            public final static ReviewOutcome.DismissedOutcome INSTANCE = new ReviewOutcome.DismissedOutcome();
            private DismissedOutcome() {
                super(null);
            }
        }

        public final static class SkippedOutcome extends ReviewOutcome {

            public final static ReviewOutcome.SkippedOutcome INSTANCE = new ReviewOutcome.SkippedOutcome();
            private SkippedOutcome() {
                super(null);
            }
        }

        public final static class SubmittedOutcome extends ReviewOutcome {

            public final static ReviewOutcome.SubmittedOutcome INSTANCE = new ReviewOutcome.SubmittedOutcome();
            private SubmittedOutcome() {
                super(null);
            }
        }
    }
}
