/*
 * Builds the HostBulk payload of a host row for both upload paths. The title and address become
 * the content text, which is encrypted with the team key for a shared row and the session key
 * otherwise. The group, SSH config and Telnet config links go out as references resolved through
 * their own tables.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;

import java.util.LinkedHashMap;
import java.util.Map;

public class HostBulkCreator extends AbstractBulkCreator<HostBulk, HostDBModel> {

    private final SshConfigDBAdapter sshConfigDbAdapter;
    private final TelnetConfigDBAdapter telnetConfigDbAdapter;
    private final GroupDBAdapter groupDbAdapter;

    public HostBulkCreator(SshConfigDBAdapter sshConfigDbAdapter, TelnetConfigDBAdapter telnetConfigDbAdapter,
                           GroupDBAdapter groupDbAdapter, TermiusStorage storage,
                           ContentPatcher<Map<String, Object>> patcher) {
        super(storage, patcher);
        this.sshConfigDbAdapter = sshConfigDbAdapter;
        this.telnetConfigDbAdapter = telnetConfigDbAdapter;
        this.groupDbAdapter = groupDbAdapter;
    }

    @Override
    protected HostBulk create(HostDBModel model) {
        // The insertion order is kept, so the JSON text lists label, then address.
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("label", model.getTitle());
        content.put("address", model.getAddress());
        // A host whose group has local id 3 and server id 42 sends 42 as its group. If that group
        // is not on the server yet, it sends "group_set/3". With no group, it sends null.
        return new HostBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(),
                model.isShared(), encryptContent(model, content),
                BulkReferences.of("group_set", model.getGroupId(), groupDbAdapter),
                BulkReferences.of("sshconfig_set", model.getSshConfigId(), sshConfigDbAdapter),
                BulkReferences.of("telnetconfig_set", model.getTelnetConfigId(), telnetConfigDbAdapter));
    }
}
