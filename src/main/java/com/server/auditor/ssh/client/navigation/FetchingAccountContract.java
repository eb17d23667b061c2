package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;

/**
 * The wait for the account's profile after sign-in: its screens follow the stored result of the
 * profile fetch ("processing", "offline", "failed", "success"); Retry fetches it again.
 */
public interface FetchingAccountContract {

    void create(View view);

    void onBackStack();

    void onBulkAccountResultChanged(String status);

    void retry();

    interface View {
        void observeBulkAccountResult(LiveData<String> liveData);

        void showFailedScreen();

        void showOfflineScreen();

        void showProcessingScreen();

        void finishWithCancel();

        void finishWithSuccess();
    }

    interface OfflineView {
        void initView();
    }

    interface OopsView {
        void initView();
    }
}
