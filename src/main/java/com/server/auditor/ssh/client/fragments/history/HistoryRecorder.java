package com.server.auditor.ssh.client.fragments.history;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.models.LastConnectionDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.sessions.events.SessionConnectedEvent;
import com.server.auditor.ssh.client.utils.BusProvider;

import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each session that connects into the device's history (the rows the History section lists
 * and the history sync sends), then tells the History section.
 */
public class HistoryRecorder {

    @Subscribe
    public void onSessionConnected(SessionConnectedEvent event) {
        ActiveConnection session = SessionManager.getInstance().getActiveConnection((int) event.getConnectionId());
        if (session == null) {
            return;
        }
        Connection connection = session.getConnection();
        LastConnectionDBAdapter history = AppDependencies.getInstance().getLastConnectionDbAdapter();
        Long hostId = connection.getId();
        if (connection instanceof UsedHost && hostId != null) {
            // A history entry connected again: its id is the entry's, and the entry names the host.
            LastConnectionDBModel entry = history.getItemByLocalId(hostId);
            hostId = entry != null ? entry.getHostId() : null;
        }
        String createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        LastConnectionDBModel row = new LastConnectionDBModel(hostId, connection.getType().name(), createdAt);
        if (hostId == null && connection instanceof Host && connection.getType() != ConnectionType.serial) {
            // not a stored host (a link, Quick Connect, such an entry again): the row keeps where it went
            SshProperties properties = ((Host) connection).getSafeSshProperties();
            row.setAddress(connection.getHost());
            row.setPort(properties.getPort());
            row.setUsername(properties.getUser());
        }
        history.add(row);
        BusProvider.getDefault().post(new HistoryUpdatedEvent());
    }
}
