package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulk
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulk
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk

/**
 * The objects a deactivated team hands over to the personal account, one list per collection, in
 * the same shape as a bulk request. Collections the client does not convert are sent empty.
 */
data class DeactivateTeamTerminalObjects(
    @SerializedName("group_set")
    val groups: List<GroupBulk>,
    @SerializedName("sshconfig_set")
    val sshConfigs: List<SshConfigBulk>,
    @SerializedName("telnetconfig_set")
    val telnetConfigs: List<TelnetConfigBulk>,
    @SerializedName("host_set")
    val hosts: List<HostBulk>,
    @SerializedName("identity_set")
    val identities: List<IdentityBulk>,
    @SerializedName("pfrule_set")
    val pfs: List<RuleBulk>,
    @SerializedName("tag_set")
    val tags: List<TagBulk>,
    @SerializedName("knownhost_set")
    val known_hosts: List<KnownHostBulk>,
    @SerializedName("user_identities")
    val user_identities: List<IdentityBulk>,
    @SerializedName("proxycommand_set")
    val proxies: List<ProxyBulk>,
    @SerializedName("snippet_set")
    val snippets: List<SnippetBulk>,
    @SerializedName("portknocking_set")
    val port_knocks: List<PortKnockingBulk>,
    @SerializedName("ssh_bulk_urls")
    val ssh_bulk_urls: List<String>,
    @SerializedName("port_forwards_bulk_urls")
    val port_forwards_bulk_urls: List<String>,
    @SerializedName("agent_forwards")
    val agent_forwards: List<String>,
)
