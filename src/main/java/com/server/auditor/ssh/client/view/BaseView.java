package com.server.auditor.ssh.client.view;

import moxy.MvpView;

/**
 * Base of the app's Moxy views.
 */
public interface BaseView extends MvpView {
}
