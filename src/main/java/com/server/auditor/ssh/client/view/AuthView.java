/*
 * Contract for the sign-in screen as driven by a Moxy presenter. The annotation on each method
 * picks its replay strategy: errors, dialogs, progress and flow endings are delivered once, while
 * SSO preparation is kept and reapplied to a newly attached view.
 */
package com.server.auditor.ssh.client.view;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface AuthView extends NavigableView {

    @OneExecution
    void showInvalidPasswordError();

    @OneExecution
    void updateEmailField(String email);

    /**
     * AddToEndSingle keeps only the latest such call queued, so a recreated view is put back into
     * SSO mode.
     */
    @AddToEndSingle
    void prepareViewForSso();

    @OneExecution
    void showUserScheduledToDeleteDialog(String userEmail);

    @OneExecution
    void showLoginIsBlocked(Integer blockedMinutes);

    @OneExecution
    void showNetworkError();

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void showRequireTwoFactorVerificationScreen(String login, String password);

    @OneExecution
    void finishFlow();

    @OneExecution
    void showPasswordFieldError(String errorMessage);

    @OneExecution
    void makeLogout();

    @OneExecution
    void showInvalidPassphraseError();

    @OneExecution
    void finishFlowWithSuccess();
}
