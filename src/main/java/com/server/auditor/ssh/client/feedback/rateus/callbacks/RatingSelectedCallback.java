/*
 * Answers a chosen rating: dismiss first, then review when rated high.
 */
package com.server.auditor.ssh.client.feedback.rateus.callbacks;

public interface RatingSelectedCallback {
    void onDismissRequested();

    void onLeaveReviewRequested();
}
