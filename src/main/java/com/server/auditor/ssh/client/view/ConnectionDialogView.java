/*
 * Commands a presenter sends to a connection dialog. AddToEndSingle calls stay in Moxy's view
 * state and replay on reattachment, while OneExecution calls are delivered once.
 */
package com.server.auditor.ssh.client.view;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface ConnectionDialogView extends BaseView {

    @AddToEndSingle
    void closeScreen();

    @OneExecution
    void showTitle(String title);

    @OneExecution
    void showCredentials(String identity, String password);

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @AddToEndSingle
    void showHint(String code);

    @OneExecution
    void showWarning(String code);
}
