/*
 * Reads the hosts table and builds the app's Host objects from it. Each row is joined, one query
 * at a time, with its SSH or Telnet config, that config's identity and the identity's SSH key,
 * using fresh adapters on the same ContentResolver. Every Host-returning call goes through toHost,
 * which picks the connection type, and through properties, which resolves the identity.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import java.util.ArrayList;
import java.util.List;

public class HostsDBAdapter extends DbAdapterAbstract<HostDBModel> {

    public HostsDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.HOSTS);
    }

    @Override
    protected HostDBModel createItemFromCursor(Cursor cursor) {
        return new HostDBModel(cursor);
    }

    /**
     * The not deleted hosts directly in the group.
     */
    public List<HostDBModel> getItemsListByGroupId(long groupId) {
        return getItemListWhichNotDeleted("group_id", groupId);
    }

    /**
     * How many not deleted hosts are directly in the group.
     */
    public int getItemsCountWhichNotDeleted(long groupId) {
        // Loads the full rows just to count them; a group with no hosts gives 0.
        return getItemsListByGroupId(groupId).size();
    }

    /**
     * The hosts screen's list: every not deleted host with its SSH settings and identity.
     */
    public List<Host> getItemsForBaseAdapter() {
        List<Host> hosts = new ArrayList<>();
        // Each host adds separate queries for its config, possibly its identity link, its identity
        // and its key, so the work grows with the number of hosts.
        for (HostDBModel model : getItemListWhichNotDeleted()) {
            hosts.add(toHost(model));
        }
        return hosts;
    }

    /**
     * The host with that local id, or null.
     */
    public Host getApplicationModel(long localId) {
        HostDBModel model = getItemByLocalId(localId);
        return model != null ? toHost(model) : null;
    }

    public Connection getConnectionById(Long localId) {
        // A null id returns null without running a query, and so does an id that matches no row.
        return localId != null ? getApplicationModel(localId) : null;
    }

    /**
     * A host with an SSH config (or with neither config) opens over SSH; one with only a Telnet
     * config opens over Telnet. The port and identity are the config's; the identity is the
     * config's own one, else the linked one.
     */
    private Host toHost(HostDBModel model) {
        SshProperties sshProperties = null;
        // The SSH config wins whenever the host has one, even if it also has a Telnet config. A
        // config id that points to no row leaves sshProperties null, but the type still comes out
        // as ssh.
        if (model.getSshConfigId() != null) {
            SshRemoteConfigDBModel config = new SshConfigDBAdapter(contentResolver).getItemByLocalId(model.getSshConfigId());
            if (config != null) {
                // The link table is consulted only when the config itself names no identity. For
                // example, a config with identity_id 7 uses 7 with no extra lookup, while one
                // without an identity uses the link found by the config's local id.
                SshConfigIdentityDBModel link = config.getIdentityId() != null ? null
                        : new SshConfigIdentityDBAdapter(contentResolver).findItemBySshConfigId(config.getIdInDatabase());
                sshProperties = properties(config.getPort(), config.getIdentityId(), link != null ? link.getIdentityId() : null);
            }
        } else if (model.getTelnetConfigId() != null) {
            // Telnet settings are also carried in an SshProperties, following the same port and
            // identity rules as the SSH branch.
            TelnetRemoteConfigDBModel config = new TelnetConfigDBAdapter(contentResolver).getItemByLocalId(model.getTelnetConfigId());
            if (config != null) {
                TelnetConfigIdentityDBModel link = config.getIdentityId() != null ? null
                        : new TelnetConfigIdentityDBAdapter(contentResolver).findItemByTelnetConfigId(config.getIdInDatabase());
                sshProperties = properties(config.getPort(), config.getIdentityId(), link != null ? link.getIdentityId() : null);
            }
        }
        // Examples: ssh config 3 with telnet config 4 gives ssh; no ssh config with telnet config
        // 4 gives telnet; neither config gives ssh with null properties.
        ConnectionType type = model.getSshConfigId() == null && model.getTelnetConfigId() != null
                ? ConnectionType.telnet : ConnectionType.ssh;
        return new Host(model.getIdInDatabase(), model.getTitle(), model.getAddress(), model.getGroupId(), type, sshProperties);
    }

    private SshProperties properties(Integer port, Long ownIdentityId, Long linkedIdentityId) {
        // The config's own identity takes priority over the linked one. When neither is set, or
        // the chosen id has no row, the properties still carry the port but a null identity.
        Long identityId = ownIdentityId != null ? ownIdentityId : linkedIdentityId;
        return new SshProperties(port, identityId != null ? new IdentityDBAdapter(contentResolver).getApplicationModel(identityId) : null);
    }
}
