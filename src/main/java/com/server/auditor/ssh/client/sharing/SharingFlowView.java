/*
 * View contract for the sharing flow: initialising with a source email and shared-key count is
 * replayed, while info screens and finishing run once per call.
 */
package com.server.auditor.ssh.client.sharing;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SharingFlowView extends MvpView {
    @AddToEndSingle
    void initView(String sourceEmail, int sharedKeys);

    @OneExecution
    void showShareCredentialsInfoScreen();

    @OneExecution
    void finishFlow();

    @OneExecution
    void showDoNotShareCredentialsInfoScreen();

    @OneExecution
    void showMultikeyInfoScreen();
}
