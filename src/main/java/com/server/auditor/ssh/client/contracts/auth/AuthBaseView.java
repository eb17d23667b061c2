package com.server.auditor.ssh.client.contracts.auth;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * What every sign-in screen does: build its views (replayed to each view that attaches) and go
 * back.
 */
public interface AuthBaseView extends MvpView {

    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateUp();
}
