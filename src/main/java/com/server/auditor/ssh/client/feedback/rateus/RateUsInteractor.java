package com.server.auditor.ssh.client.feedback.rateus;

import com.server.auditor.ssh.client.analytics.LastReviewDateStore;
import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.feedback.rateus.callbacks.RatingSelectedCallback;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import kotlinx.coroutines.Dispatchers;

/**
 * Decides when the app asks for a rating and what follows it: the question comes once, after the
 * main screen has opened LAUNCHES_BEFORE_ASKING times, while no last review date is kept (an answer
 * keeps one); a high rating leads to the store review, a low one to written feedback.
 */
public class RateUsInteractor {

    static final int LAUNCHES_BEFORE_ASKING = 5;
    static final int LOWEST_GOOD_RATING = 4;

    private static final String LAUNCH_COUNT = "rate_us_launch_count";

    private final KeyValueRepository preferences;
    private final LastReviewDateStore lastReviewDate;
    private final AnalyticsTracker analytics;

    public RateUsInteractor(KeyValueRepository preferences, AnalyticsTracker analytics) {
        this.preferences = preferences;
        this.lastReviewDate = new LastReviewDateStore(preferences, Dispatchers.getIO());
        this.analytics = analytics;
    }

    /**
     * Counts this launch; asks from the launch that reaches the threshold on, while no last review
     * date is kept.
     */
    public void checkShouldShowRateUs(Runnable show) {
        int launches = preferences.getInt(LAUNCH_COUNT, 0) + 1;
        preferences.edit().putInt(LAUNCH_COUNT, launches).apply();
        if (launches >= LAUNCHES_BEFORE_ASKING && lastReviewDate.lastReviewDate() == 0L) {
            analytics.reportShown();
            show.run();
        }
    }

    public void onRatingSelected(int rating, RatingSelectedCallback callback) {
        markAnswered();
        analytics.reportSelected(rating);
        callback.onDismissRequested();
        if (rating >= LOWEST_GOOD_RATING) {
            callback.onLeaveReviewRequested();
        }
    }

    public void onFeedbackRequested(int rating, Runnable showFeedback) {
        markAnswered();
        analytics.reportSelected(rating);
        showFeedback.run();
    }

    public void onReviewAccepted(Runnable then) {
        analytics.reportStatus(1, true);
        then.run();
    }

    public void onReviewDeclined(Runnable then) {
        analytics.reportStatus(1, false);
        then.run();
    }

    public void onReviewCancelled() {
        analytics.reportDismissed();
    }

    public void sendFeedback(String feedback, Runnable then) {
        analytics.reportSubmittedWithComment(0, feedback);
        then.run();
    }

    public void onFeedbackCancelled() {
        analytics.reportDismissed();
    }

    public void onFeedbackClosed(Runnable then) {
        analytics.reportDismissed();
        then.run();
    }

    private void markAnswered() {
        lastReviewDate.keep(System.currentTimeMillis());
    }
}
