/*
 * Password recovery view contract, with one-shot calls to show the form or the sent confirmation.
 */
package com.server.auditor.ssh.client.view;

import moxy.viewstate.strategy.alias.OneExecution;

public interface PasswordResetView extends SessionHolder {

    @OneExecution
    void showRecoveryEmailSent(String login);

    @OneExecution
    void showRecoveryForm();

}
