/*
 * View contract for choosing a sharing mode: initialising with an email and key count is replayed,
 * while each mode's UI setup and closing the flow run once per call.
 */
package com.server.auditor.ssh.client.sharing;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SharingModeView extends MvpView {
    @OneExecution
    void setUIForMultipleKeyMode(String description);

    @AddToEndSingle
    void initView(String email, int keysNumber);

    @OneExecution
    void setUIForNoSharedMode(String description);

    @OneExecution
    void setUIForSharedMode(String description);

    @OneExecution
    void closeFlow();
}
