package com.server.auditor.ssh.client.interactors.session

import com.crystalnix.termius.libtermius.wrappers.SessionManager

/**
 * Closes the sessions opened before a sign-in, so none runs on under the new account.
 */
class SessionManagerWrapper(private val sessionManager: SessionManager) {

    fun resetSessions() {
        sessionManager.disconnectAllTerminalSessions()
    }
}
