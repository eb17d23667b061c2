/*
 * View contract for a sharing-process screen: initialising is kept for replay, while starting the
 * process runs once per call.
 */
package com.server.auditor.ssh.client.sharing;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SharingProcessView extends MvpView {

    @AddToEndSingle
    void initView();

    @OneExecution
    void startSharingProcess();

}
