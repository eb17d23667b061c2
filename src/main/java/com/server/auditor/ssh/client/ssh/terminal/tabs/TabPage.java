package com.server.auditor.ssh.client.ssh.terminal.tabs;

/**
 * A page of a tabbed pager; its tab shows the title.
 */
public interface TabPage {
    int getTitleResId();
}
