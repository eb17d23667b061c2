package com.server.auditor.ssh.client.interfaces;

/**
 * A screen shown in the main screen's content frame; its title resource names it in the toolbar
 * and matches it to its drawer section.
 */
public interface ConnectionStateListener {
    int getTitleResId();
}
