/*
 * Answers host lookups for the host repository interface by reading the host with a given local id
 * from the hosts adapter as an application model. The class keeps no copy of any host: each lookup
 * goes to the adapter again, and both lookup methods give the same result.
 */
package com.server.auditor.ssh.client.sync;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LocalConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedSshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.credentialssharing.SharedTelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.interactors.HostRepository;
import com.server.auditor.ssh.client.models.Host;

/**
 * Reads stored hosts as connectable app models. AppDependencies hands it every adapter a host
 * draws on; the host's SSH config, identity and key are joined by the hosts adapter, so only that
 * one is kept.
 */
public class DataSynchronizer implements HostRepository {

    /**
     * The only field, set once in the constructor, so every lookup uses the same adapter instance.
     */
    private final HostsDBAdapter hostsDbAdapter;

    /**
     * Arguments are matched by position, so the hosts adapter must be passed first for lookups to
     * read hosts.
     */
    public DataSynchronizer(HostsDBAdapter hostsDbAdapter, GroupDBAdapter groupDbAdapter,
                            LocalConfigDBAdapter localConfigDbAdapter, SshConfigDBAdapter sshConfigDbAdapter,
                            SshConfigIdentityDBAdapter sshConfigIdentityDbAdapter,
                            TelnetConfigDBAdapter telnetConfigDbAdapter,
                            TelnetConfigIdentityDBAdapter telnetConfigIdentityDbAdapter,
                            IdentityDBAdapter identityDbAdapter, SshKeyDBAdapter sshKeyDbAdapter,
                            ProxyDBAdapter proxyDbAdapter, SnippetDBAdapter snippetDbAdapter,
                            SharedSshConfigIdentityDBAdapter sharedSshConfigIdentityDbAdapter,
                            SharedTelnetConfigIdentityDBAdapter sharedTelnetConfigIdentityDbAdapter) {
        this.hostsDbAdapter = hostsDbAdapter;
    }

    /**
     * The host with that local id, or null.
     */
    public Host getHostById(long localId) {
        // A null from the adapter passes straight through, so callers of getHost must also handle
        // a missing host.
        return hostsDbAdapter.getApplicationModel(localId);
    }

    @Override
    public Host getHost(long localId) {
        // Forwards to getHostById, so the interface method and the public lookup always agree for
        // the same id.
        return getHostById(localId);
    }
}
