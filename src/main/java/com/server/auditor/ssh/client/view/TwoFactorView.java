/*
 * Two-factor view contract extending SessionHolder. All six SSO progress, result, page and
 * URL-error calls are one-shot, so none is repeated when a view reattaches.
 */
package com.server.auditor.ssh.client.view;

import moxy.viewstate.strategy.alias.OneExecution;

public interface TwoFactorView extends SessionHolder {
    @OneExecution
    void hideSsoProgress();

    @OneExecution
    void showSsoError();

    @OneExecution
    void showSsoSuccess();

    @OneExecution
    void openSsoPage();

    @OneExecution
    void closeSsoPage();

    @OneExecution
    void showSsoUrlError(String url);
}
