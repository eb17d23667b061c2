/*
 * Settings screen contract: logout and the two external openings run once, while initView is kept
 * and replayed to each newly attached view.
 */
package com.server.auditor.ssh.client.view;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SettingsView extends MvpView {

    @OneExecution
    void onClickLogout();

    @OneExecution
    void openGooglePlayForUpdating();

    @OneExecution
    void openAndroidWebsite();

    @AddToEndSingle
    void initView();

}
