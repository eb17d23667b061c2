package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppRegistry;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.converters.AbstractBulkCreator;
import com.server.auditor.ssh.client.synchronization.api.converters.BulkReferences;

import java.util.Collections;

/**
 * The form of ChainHostBulk whose references name the linked objects by local id ("<set>/<local
 * id>"), for objects not yet on the server.
 */
public class ChainHostBulkLocal extends ChainHostBulk {

    /**
     * A chain the server does not have yet. The content holds the chained hosts as
     * stored; null while its SSH config is gone.
     */
    public static final BulkApiAdapter.LocalCreator<ChainHostBulk, ChainHostsDBModel> BULK_CREATOR = model -> {
        Object sshConfig = BulkReferences.of("sshconfig_set", model.getSshConfigId(),
                AppDependencies.getInstance().getSshConfigDbAdapter());
        if (sshConfig == null) {
            return null;
        }
        String content = AbstractBulkCreator.encrypt(model.isShared(), AppRegistry.INSTANCE.getSerializer()
                .toJson(Collections.singletonMap("hostchain", model.getChainigHosts())));
        return new ChainHostBulkLocal(model.getIdInDatabase(), model.getUpdatedAtTime(), content, sshConfig);
    };

    public ChainHostBulkLocal(Long localId, String updatedAt, String content, Object sshConfig) {
        super(localId, null, updatedAt, content, sshConfig);
    }
}
