/*
 * Turns bulk account status strings into screen changes. create stores the view and hands it the
 * LiveData from AppSettings to observe. The view feeds each value back into
 * onBulkAccountResultChanged, which picks a screen or, on success, finishes with OK or cancel
 * depending on a stored preference. create must run before any other call, since every branch uses
 * mainView.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;

public final class FetchingAccountViewModel extends ViewModel implements FetchingAccountContract {
    private FetchingAccountContract.View mainView;

    private final void checkExpiredScreenType() {
        CharSequence expiredScreenType = AppSettings.getInstance().getPreferences().getString("expired_screen_type", "");
        // An empty or missing expired_screen_type finishes with success; any stored value, such as
        // "abc", finishes with cancel.
        if (expiredScreenType == null || expiredScreenType.length() == 0) {
            this.mainView.finishWithSuccess();
        } else {
            this.mainView.finishWithCancel();
        }
    }

    @Override
    public void create(FetchingAccountContract.View view) {
        this.mainView = view;
        LiveData<String> bulkAccountResult = AppSettings.getInstance().getBulkAccountResult();
        view.observeBulkAccountResult(bulkAccountResult);
    }

    /**
     * Left empty, so a back press during the fetch does nothing.
     */
    @Override
    public void onBackStack() {
    }

    @Override
    public void onBulkAccountResultChanged(String status) {
        // Each case matches on the hash, then confirms with equals. An unknown status does
        // nothing, and a null status throws on hashCode.
        switch (status.hashCode()) {
            case -1867169789:
                if (status.equals("success")) {
                    checkExpiredScreenType();
                    return;
                }
                return;
            case -1548612125:
                if (status.equals("offline")) {
                    this.mainView.showOfflineScreen();
                    return;
                }
                return;
            case -1281977283:
                if (status.equals("failed")) {
                    this.mainView.showFailedScreen();
                    return;
                }
                return;
            // The empty string (hash 0) shows the processing screen, just as "processing" does.
            case 0:
                if (status.equals("")) {
                    this.mainView.showProcessingScreen();
                    return;
                }
                return;
            case 422194963:
                if (status.equals("processing")) {
                    this.mainView.showProcessingScreen();
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void onOfflineViewCreated(FetchingAccountContract.OfflineView view) {
        // Both view-created hooks only let the view set itself up; no state is kept here.
        view.initView();
    }

    public void onOopsViewCreated(FetchingAccountContract.OopsView view) {
        view.initView();
    }

    @Override
    public void retry() {
        // Only restarts the profile and bulk sync; no screen is changed here.
        AppDependencies.getInstance().getSyncServiceHelper().startProfileAndBulkSync();
    }
}
