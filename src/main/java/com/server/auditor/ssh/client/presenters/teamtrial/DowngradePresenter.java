package com.server.auditor.ssh.client.presenters.teamtrial;

/**
 * The downgrade from a team trial to a personal account, as its screens see it: the host shows
 * progress, the offline screen or the error screen, and closes when done or left.
 */
public interface DowngradePresenter {

    void onCreate(MainView view);

    void onBackPressed();

    void onCloseButtonClicked();

    void onRetryClicked();

    interface MainView {
        void showProgress();

        void onDowngradeFinished();

        void showOffline();

        void showError();

        void close();
    }

    interface ProgressView {
        void onProgressDone();
    }

    interface OfflineView {
        void bindRetryButton();
    }

    interface DowngradeView {
        void bindButtons();
    }
}
