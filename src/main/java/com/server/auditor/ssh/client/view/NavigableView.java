package com.server.auditor.ssh.client.view;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * A screen that builds its views (replayed to each view that attaches) and goes back.
 */
public interface NavigableView extends MvpView {

    @AddToEndSingle
    void initView();

    /** The master password screens leave by finishing, so they take no navigateUp. */
    @OneExecution
    default void navigateUp() {
    }

    /** Nothing to do: a command some screens take under one of these two names. */
    default void noOp() {
    }

    default void onNoOp() {
    }
}
