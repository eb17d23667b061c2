/*
 * View contract for a learn-more screen: initialising is kept for replay, while showing the
 * learn-more screen happens once per call.
 */
package com.server.auditor.ssh.client.sharing;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface LearnMoreView extends MvpView {
    @OneExecution
    void showLearnMoreScreen();

    @AddToEndSingle
    void initView();
}
