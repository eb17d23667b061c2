package com.server.auditor.ssh.client.view;

/**
 * Base of the Moxy views that show secret data.
 */
public interface SecureView extends BaseView {
}
