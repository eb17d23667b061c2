/*
 * A single one-shot command that shows a message on a SecureView screen.
 */
package com.server.auditor.ssh.client.view;

import moxy.viewstate.strategy.alias.OneExecution;

public interface InfoView extends SecureView {

    @OneExecution
    void showInfoMessage(String message);
}
