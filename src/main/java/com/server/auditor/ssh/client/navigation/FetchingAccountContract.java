package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;

/**
 * The fetching-account screen and its logic: it follows the account fetch's result (processing,
 * offline, failed, success).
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
