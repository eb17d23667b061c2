package com.server.auditor.ssh.client.fragments.hostngroups;

import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;

import java.util.ArrayList;
import java.util.List;

/**
 * What sharing a group takes along: the group and its subgroups, their hosts, the SSH and Telnet
 * settings of both, the proxies and host chains of those settings, and the credentials
 * (identities and their keys).
 */
public class ShareModel {

    private final List<GroupDBModel> groups = new ArrayList<>();
    private final List<HostDBModel> hosts = new ArrayList<>();
    private final List<SshRemoteConfigDBModel> sshConfigs = new ArrayList<>();
    private final List<TelnetRemoteConfigDBModel> telnetConfigs = new ArrayList<>();
    private final List<ProxyDBModel> proxies = new ArrayList<>();
    private final List<ChainHostsDBModel> chainHosts = new ArrayList<>();
    private final List<IdentityDBModel> identities = new ArrayList<>();
    private final List<SshKeyDBModel> sshKeys = new ArrayList<>();

    public List<GroupDBModel> getGroups() {
        return groups;
    }

    public List<HostDBModel> getHosts() {
        return hosts;
    }

    public List<SshRemoteConfigDBModel> getSshConfigs() {
        return sshConfigs;
    }

    public List<TelnetRemoteConfigDBModel> getTelnetConfigs() {
        return telnetConfigs;
    }

    public List<ProxyDBModel> getProxies() {
        return proxies;
    }

    public List<ChainHostsDBModel> getChainHosts() {
        return chainHosts;
    }

    public List<IdentityDBModel> getIdentities() {
        return identities;
    }

    public List<SshKeyDBModel> getSshKeys() {
        return sshKeys;
    }

    /**
     * Every item but the credentials, then the credentials when asked for.
     */
    public List<SyncableModel> getItems(boolean withCredentials) {
        List<SyncableModel> items = new ArrayList<>(groups);
        items.addAll(hosts);
        items.addAll(sshConfigs);
        items.addAll(telnetConfigs);
        items.addAll(proxies);
        items.addAll(chainHosts);
        if (withCredentials) {
            items.addAll(identities);
            items.addAll(sshKeys);
        }
        return items;
    }

    /**
     * Whether an item of the same kind with the same local id is in this model.
     */
    public boolean contains(SyncableModel item) {
        for (SyncableModel held : getItems(true)) {
            if (held.getClass() == item.getClass() && held.getIdInDatabase() == item.getIdInDatabase()) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        groups.clear();
        hosts.clear();
        sshConfigs.clear();
        telnetConfigs.clear();
        proxies.clear();
        chainHosts.clear();
        identities.clear();
        sshKeys.clear();
    }
}
