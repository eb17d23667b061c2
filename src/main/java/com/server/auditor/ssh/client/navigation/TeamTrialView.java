package com.server.auditor.ssh.client.navigation;

/**
 * Loading, outcome and message callbacks; no call order is defined here.
 */
public interface TeamTrialView {
    void onCancel();

    void onDone();

    void onFailure();

    void onLoadingFinished();

    void onErrorMessage(String message);

    void showMessage(String message);

    void onLoadingStarted();

    void onRetry();

    void onSuccess();

    /**
     * Ends the flow as cancelled.
     */
    void closeWithCancel();

    /**
     * Ends the flow once it is done.
     */
    void closeSharing();
}
