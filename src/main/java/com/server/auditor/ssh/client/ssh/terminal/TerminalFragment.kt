/*
 * Shows one terminal session, named by the id that newInstance stores in its arguments. The
 * session is fetched from SessionManager and attached to the layout's TerminalView when the view
 * is created, then detached when the view is destroyed.
 */
package com.server.auditor.ssh.client.ssh.terminal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.crystalnix.terminal.view.TerminalView
import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.connections.Connection

/**
 * One tab of the terminal screen: the terminal view of one running session.
 */
class TerminalFragment : Fragment() {

    /**
     * Throws if the fragment was created without arguments, so instances are made through
     * newInstance.
     */
    fun getSessionId(): Int = requireArguments().getInt(ARG_SESSION_ID)

    /** The session's connection; null once the session is closed. */
    fun getConnection(): Connection? = SessionManager.getInstance().getTerminalSession(getSessionId())?.connection

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.terminal_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TerminalView>(R.id.terminalView)
            .attachSession(SessionManager.getInstance().getTerminalSession(getSessionId()))
    }

    override fun onDestroyView() {
        // Attaching null detaches the terminal view from the session before the view goes away;
        // when there is no view, nothing is done.
        view?.findViewById<TerminalView>(R.id.terminalView)?.attachSession(null)
        super.onDestroyView()
    }

    companion object {
        private const val ARG_SESSION_ID = "session_id"

        fun newInstance(sessionId: Int): TerminalFragment =
            TerminalFragment().apply { arguments = bundleOf(ARG_SESSION_ID to sessionId) }
    }
}
