/*
 * View contract for a sharing-done screen: setup, success title and check image persist across
 * re-attach, while navigating away runs once per call.
 */
package com.server.auditor.ssh.client.sharing;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SharingDoneView extends MvpView {

    @AddToEndSingle
    void initViews();

    @AddToEndSingle
    void updateTitleSuccess();

    @OneExecution
    void navigateDone();

    @AddToEndSingle
    void showCheckImage();
}
