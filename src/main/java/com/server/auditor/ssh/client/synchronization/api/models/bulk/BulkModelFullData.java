/*
 * Gson fills this class from a bulk response, and each @SerializedName key maps one JSON
 * collection to a public list field of its FullData type. The empty lists and the empty DeleteSet
 * come from the field initializers, which run through the implicit no-argument constructor. The
 * collection keys are the same names the bulk creators pass to BulkReferences, such as host_set
 * and identity_set.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SharedSshConfigIdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SharedTelnetConfigIdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.SshConfigIdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.identity.TelnetConfigIdentityFullData;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleFullData;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingFullData;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.multi.MultiKeyFullData;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData;

import java.util.ArrayList;
import java.util.List;

/**
 * The body of a bulk sync response: the server's sync time, every object changed since the last
 * sync, one list per collection, and the ids deleted since then. A collection missing from the
 * body reads as an empty list.
 */
public class BulkModelFullData {

    /**
     * The server time of this sync, e.g. "2024-05-01T10:20:30.123456Z"; sent back as the starting
     * point of the next sync.
     */
    @SerializedName("last_synced")
    public String lastSync;

    /**
     * The collection IdentityBulkCreator names for an identity's SSH key reference.
     */
    @SerializedName("sshkeycrypt_set")
    public List<SshKeyFullData> sshKeys = new ArrayList<>();

    /**
     * The name ProxyBulkCreator and all four config-identity creators use for identity references.
     */
    @SerializedName("identity_set")
    public List<IdentityFullData> sshIdentities = new ArrayList<>();

    /**
     * The config end of SSH config-identity links, shared or not, is named under this key.
     */
    @SerializedName("sshconfig_set")
    public List<SshConfigFullData> sshConfigs = new ArrayList<>();

    /**
     * The Telnet counterpart of sshconfig_set, used by both Telnet config-identity creators.
     */
    @SerializedName("telnetconfig_set")
    public List<TelnetConfigFullData> telnetConfigs = new ArrayList<>();

    /**
     * SshConfigBulkCreator names a config's proxy under this collection.
     */
    @SerializedName("proxycommand_set")
    public List<ProxyFullData> proxies = new ArrayList<>();

    @SerializedName("group_set")
    public List<GroupFullData> groups = new ArrayList<>();

    /**
     * PortForwardingBulkCreator and PortKnockingBulkCreator both name their host under this key.
     */
    @SerializedName("host_set")
    public List<HostFullData> hosts = new ArrayList<>();

    /**
     * Holds RuleFullData from the pfrule package, the same package as the RuleBulk that
     * PortForwardingBulkCreator builds.
     */
    @SerializedName("pfrule_set")
    public List<RuleFullData> pfRules = new ArrayList<>();

    /**
     * From the tag package, as is the TagBulk built by TagBulkCreator.
     */
    @SerializedName("tag_set")
    public List<TagFullData> tags = new ArrayList<>();

    @SerializedName("knownhost_set")
    public List<KnownHostFullData> knownHosts = new ArrayList<>();

    @SerializedName("taghost_set")
    public List<TagHostFullData> tagHosts = new ArrayList<>();

    @SerializedName("hostsnippet_set")
    public List<SnippetHostFullData> snippetHosts = new ArrayList<>();

    @SerializedName("hostchain_set")
    public List<ChainHostFullData> chainHosts = new ArrayList<>();

    /**
     * From the snippet package, as is the SnippetBulk that SnippetBulkCreator builds.
     */
    @SerializedName("snippet_set")
    public List<SnippetFullData> snippets = new ArrayList<>();

    @SerializedName("portknocking_set")
    public List<PortKnockingFullData> portKnockings = new ArrayList<>();

    /**
     * Plain and shared links come in separate lists, matching the separate creators for each.
     */
    @SerializedName("sshconfigidentity_set")
    public List<SshConfigIdentityFullData> sshConfigIdentitySet = new ArrayList<>();

    @SerializedName("sharedsshconfigidentity_set")
    public List<SharedSshConfigIdentityFullData> sharedSshConfigIdentitySet = new ArrayList<>();

    /**
     * Telnet config-identity links, kept apart from the shared ones below, as with the SSH pair.
     */
    @SerializedName("telnetconfigidentity_set")
    public List<TelnetConfigIdentityFullData> telnetConfigIdentitySet = new ArrayList<>();

    @SerializedName("sharedtelnetconfigidentity_set")
    public List<SharedTelnetConfigIdentityFullData> sharedTelnetConfigIdentitySet = new ArrayList<>();

    /**
     * From the multi key package, as is the MultiKeyBulk that MultiKeyBulkCreator builds.
     */
    @SerializedName("multikey_set")
    public List<MultiKeyFullData> multiKeySet = new ArrayList<>();

    /**
     * Starts as an empty DeleteSet rather than null, so reading it needs no null check when the
     * key is absent.
     */
    @SerializedName("delete_sets")
    public DeleteSet deleteSet = new DeleteSet();
}
