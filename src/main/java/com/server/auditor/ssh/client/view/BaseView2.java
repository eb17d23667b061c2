package com.server.auditor.ssh.client.view;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * A screen that builds its views (replayed to each view that attaches) and goes back.
 */
public interface BaseView2 extends MvpView {

    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateUp();
}
