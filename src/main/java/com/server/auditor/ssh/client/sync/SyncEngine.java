package com.server.auditor.ssh.client.sync;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Group and host sync steps run off the main thread on the dispatcher given. AppDependencies
 * builds it; no code calls into it, so it holds only what it is built from.
 */
public class SyncEngine {

    private final GroupDBAdapter groupDbAdapter;
    private final GroupApiAdapter groupApiAdapter;
    private final HostsDBAdapter hostsDbAdapter;
    private final CoroutineDispatcher dispatcher;

    public SyncEngine(GroupDBAdapter groupDbAdapter, GroupApiAdapter groupApiAdapter,
                      HostsDBAdapter hostsDbAdapter, CoroutineDispatcher dispatcher) {
        this.groupDbAdapter = groupDbAdapter;
        this.groupApiAdapter = groupApiAdapter;
        this.hostsDbAdapter = hostsDbAdapter;
        this.dispatcher = dispatcher;
    }
}
