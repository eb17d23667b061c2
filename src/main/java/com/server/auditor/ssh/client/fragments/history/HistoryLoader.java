/*
 * Copies the rows the history API adapter lists as not deleted and sorts them by their parsed
 * createdAt. Each row then becomes one UsedHost, with stored hosts resolved through the hosts DB
 * adapter. Every UsedHost carries the row's local id as its id and the row's createdAt string,
 * which the details screen later parses.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.LastConnectionDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the connection history, newest first: each history row with the host it connected to, or
 * with the address, port and user it keeps when it was no stored host. Rows whose host is gone are
 * left out.
 */
public class HistoryLoader extends AsyncTaskLoader<List<UsedHost>> {

    public HistoryLoader(Context context) {
        super(context);
    }

    @Override
    public List<UsedHost> loadInBackground() {
        AppDependencies dependencies = AppDependencies.getInstance();
        // Copied into a new list, so sorting does not reorder the adapter's list.
        List<LastConnectionDBModel> rows = new ArrayList<>(dependencies.getHistoryApiAdapter().getItemListWhichNotDeleted());
        // Comparing b with a reverses the order, so the row created later sorts first. Every
        // createdAt must parse, because compareTo is called on the parsed results.
        Collections.sort(rows, (a, b) -> DateUtils.parseDate(b.getCreatedAt()).compareTo(DateUtils.parseDate(a.getCreatedAt())));
        List<UsedHost> usedHosts = new ArrayList<>(rows.size());
        for (LastConnectionDBModel row : rows) {
            // A host id whose host is missing gives null, and that row is skipped below.
            Host host = row.getHostId() != null ? dependencies.getHostsDbAdapter().getApplicationModel(row.getHostId()) : null;
            UsedHost usedHost;
            if (host != null) {
                usedHost = new UsedHost(row.getIdInDatabase(), host.getAlias(), host.getHost(),
                        host.getGroupId(), host.getType(), host.getSshProperties());
            } else if (row.getHostId() == null && row.getAddress() != null) {
                // A placeholder identity that holds only the saved username, so the SSH properties
                // carry the port and the user.
                Identity identity = new Identity(0L, "", row.getUsername(), null, null, false, false);
                // The address serves as both alias and host. The stored type string must name a
                // ConnectionType constant, or valueOf throws.
                usedHost = new UsedHost(row.getIdInDatabase(), row.getAddress(), row.getAddress(), null,
                        ConnectionType.valueOf(row.getConnectionType()), new SshProperties(row.getPort(), identity));
            } else {
                // Drops rows whose host is gone and rows that have neither a host id nor an
                // address.
                continue;
            }
            usedHost.setCreatedAt(row.getCreatedAt());
            usedHosts.add(usedHost);
        }
        return usedHosts;
    }
}
