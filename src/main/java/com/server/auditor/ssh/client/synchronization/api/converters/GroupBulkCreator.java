/*
 * Builds the GroupBulk payload of a group row, used for both the local and the remote upload path.
 * The title and sharing mode go into the content text, encrypted with the team key when the row is
 * shared. The parent group, SSH config and Telnet config are sent as references, each resolved
 * through its own table.
 */
package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;

import java.util.LinkedHashMap;
import java.util.Map;

public class GroupBulkCreator extends AbstractBulkCreator<GroupBulk, GroupDBModel> {

    private final SshConfigDBAdapter sshConfigDbAdapter;
    private final TelnetConfigDBAdapter telnetConfigDbAdapter;
    /**
     * The parent group is looked up in the same groups table the row comes from.
     */
    private final GroupDBAdapter groupDbAdapter;

    public GroupBulkCreator(SshConfigDBAdapter sshConfigDbAdapter, TelnetConfigDBAdapter telnetConfigDbAdapter,
                            GroupDBAdapter groupDbAdapter, TermiusStorage storage,
                            ContentPatcher<Map<String, Object>> patcher) {
        super(storage, patcher);
        this.sshConfigDbAdapter = sshConfigDbAdapter;
        this.telnetConfigDbAdapter = telnetConfigDbAdapter;
        this.groupDbAdapter = groupDbAdapter;
    }

    @Override
    protected GroupBulk create(GroupDBModel model) {
        // Gson writes a LinkedHashMap in insertion order, so label always comes before
        // sharing_mode in the JSON text.
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("label", model.getTitle());
        content.put("sharing_mode", model.getSharingMode());
        // Each reference is a server id, a set/local-id text, or null when the link is unset or
        // its row is gone. For example, a parent group with local id 7 and no server id yet
        // becomes "group_set/7".
        return new GroupBulk(model.getIdInDatabase(), model.getIdOnServer(), model.getUpdatedAtTime(),
                model.isShared(), encryptContent(model, content),
                BulkReferences.of("group_set", model.getParentGroupId(), groupDbAdapter),
                BulkReferences.of("sshconfig_set", model.getSshConfigId(), sshConfigDbAdapter),
                BulkReferences.of("telnetconfig_set", model.getTelnetConfigId(), telnetConfigDbAdapter));
    }
}
