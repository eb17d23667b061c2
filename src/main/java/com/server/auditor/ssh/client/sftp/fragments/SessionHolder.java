package com.server.auditor.ssh.client.sftp.fragments;

import com.server.auditor.ssh.client.sessions.RemoteSession;

/**
 * A file pane that shows a remote session; null while it shows none.
 */
public interface SessionHolder {
    RemoteSession getSession();
}
