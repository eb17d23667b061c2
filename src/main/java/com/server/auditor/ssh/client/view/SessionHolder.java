package com.server.auditor.ssh.client.view;

import moxy.MvpView;

/**
 * A screen of the signed-in session.
 */
public interface SessionHolder extends MvpView {
}
