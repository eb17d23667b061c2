package com.server.auditor.ssh.client.view;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * A screen with a form and a confirm button, as its view state replays it.
 */
public interface ScreenView extends BaseView {

    @AddToEndSingle
    void initView();

    @OneExecution
    void navigateUp();

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void finishWithSuccess();

    @OneExecution
    void updateConfirmButtonEnabling(boolean enabled);

    @OneExecution
    void showErrorMessage(String errorMessage);
}
