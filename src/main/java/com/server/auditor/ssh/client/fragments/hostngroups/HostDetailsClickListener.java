/*
 * Each tap builds a new popup from the session manager's current terminal connections and keeps
 * only those whose host id equals this host's, so the menu shows the sessions open at that moment.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.view.View;
import android.widget.PopupMenu;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;

/**
 * A tap on a host row's session count lists the host's running sessions with their state.
 */
public class HostDetailsClickListener implements View.OnClickListener {

    private final Host host;

    public HostDetailsClickListener(Host host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        for (ActiveConnection connection : SessionManager.getInstance().getActiveTerminalConnection()) {
            // A host without an id matches nothing, so its popup shows no entries.
            if (host.getId() != null && host.getId().equals(connection.getHostId())) {
                // Each entry joins the header text, the session id and the status, for example
                // "web #3: connected".
                popup.getMenu().add(host.getHeaderText() + " #" + connection.getId() + ": " + connection.getConnectionStatus());
            }
        }
        popup.show();
    }
}
