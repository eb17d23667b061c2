/*
 * View contract for a sharing start screen: setup is replayed to re-attached views, while starting
 * the sharing process runs once per call.
 */
package com.server.auditor.ssh.client.sharing;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SharingStartView extends MvpView {
    @AddToEndSingle
    void initView();

    @OneExecution
    void startSharingProcess();
}
