/*
 * Declares what an account screen can ask of its presenter. It covers handlers for logout,
 * password, plan, purchase, import, two-factor, email and user actions, plus sync toggles and
 * reload control. Account data is exposed as a LiveData stream that observers subscribe to.
 */
package com.server.auditor.ssh.client.view;

import android.os.Bundle;

import androidx.lifecycle.LiveData;

import com.server.auditor.ssh.client.models.UserAccount;

public interface AccountPresenter {

    void onLogoutButtonClicked();
    void onChangePasswordButtonClicked();
    void updateSyncStatusForTitle(boolean syncEnabled);
    void managePlanButtonPressed();
    void accountLinkTitlePressed();
    void manageLinkTitlePressed();
    void regainAccessButtonPressed();

    void onMonthlyBuyButtonClicked();

    void onYearlyBuyButtonClicked();

    void onReloadDataButtonClicked();

    void refreshUserAccountData();

    /**
     * Single entry point for results returned by a service: reqCode identifies which request
     * finished and resultData carries its payload.
     */
    void onServiceCallback(int reqCode, Bundle resultData);

    void onBuyButtonVisibilityRequest();

    void onIsSyncStateInit();

    void onSyncButtonClicked();

    void onReloadProcessRun(boolean isReloadRunning);

    void initSyncServiceHelper();

    void create(SubscriptionScreenCallbacks baseCallback);

    /**
     * Returns an observable holder, so callers observe account updates instead of requesting them.
     */
    LiveData<UserAccount> getUserAccountData();

    void onImportAWSButtonClicked();

    void onImportDigitalOceanButtonClicked();

    void onChange2faState();

    void onRestoreSubscriptionsButtonClicked();

    void onVerifyEmailButtonClicked();

    void onChangeUserButtonClicked();

    void onSyncKeysAndIdentitiesEnabled();

    void onUpdateViews();

    void onThemeColorsRequested();
}
