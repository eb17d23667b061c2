/*
 * Shows a confirmation dialog for one sync conflict reported as a BulkBadRequest. If the user
 * confirms, it deletes the matching local record and starts a full sync. describeObject does two
 * jobs at once: it builds the text that names the record, and it stores the matching remove
 * function in the resolver field, so the message must be built before the confirm button can do
 * anything. Each remove function clears or deletes the rows that point at the record, then deletes
 * the record itself. It uses the local id when one is given, and otherwise first looks the record
 * up by its remote id. The dialogShown flag keeps at most one dialog open per instance, and while
 * it is open its resolver cannot be replaced.
 */
package com.server.auditor.ssh.client.utils.mergeissue

import android.app.AlertDialog
import android.content.Context
import android.text.Html
import com.crystalnix.terminal.utils.logging.ExceptionLogger
import com.google.gson.Gson
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.RuleDBModel
import com.server.auditor.ssh.client.database.models.SnippetDBModel
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest
import com.server.auditor.ssh.client.utils.host.HostManager
import java.util.ArrayList
import java.util.Locale

/**
 * Holds the state for the dialog that is open now: the open flag, the sync helper kept for the
 * confirm action, and the remove function chosen for the current conflict. An instance therefore
 * works on one conflict at a time.
 */
class MergeIssueResolver {
    /**
     * Maps each synced object kind to the set name that arrives in BulkBadRequest.objectType.
     * describeObject matches on setName, so a name the server sends that is not listed here falls
     * into the else branch and gets no resolver.
     */
    enum class MergeObjectType(val setName: String) {
        Group("group_set"),
        SshConfig("sshconfig_set"),
        TelnetConfig("telnetconfig_set"),
        Host("host_set"),
        Identity("identity_set"),
        PfRule("pfrule_set"),
        Tag("tag_set"),
        TagHost("taghost_set"),
        HostSnippet("hostsnippet_set"),
        Proxy("proxycommand_set"),
        PortKnocking("portknocking_set"),
        Snippet("snippet_set"),
        KnownHost("knownhost_set"),
        HostChain("hostchain_set"),
        SshKey("sshkeycrypt_set")
    }

    /**
     * True from the moment a dialog is built until it is dismissed. Any showMergeIssueDialog call
     * made in that window is ignored, so it cannot overwrite the resolver or the helper that the
     * open dialog's confirm button will use.
     */
    private var dialogShown = false
    /**
     * Assigned in showMergeIssueDialog before the dialog appears. It is read only by
     * resolveAndSync, which runs only from that dialog's confirm button, so it is always set when
     * read.
     */
    private lateinit var syncServiceHelper: SyncServiceHelper

    // Removes the conflicting object; chosen by describeObject for the request's object type
    private var resolver: ((localId: Long?, remoteId: Long?) -> Unit)? = null

    /**
     * Builds an HTML message from the merge-issue string resource and fills its two placeholders
     * with the base object type and the record's description. The confirm button removes the local
     * record and resyncs, and the cancel button only closes the dialog.
     */
    fun showMergeIssueDialog(
        context: Context,
        request: BulkBadRequest?,
        syncServiceHelper: SyncServiceHelper
    ) {
        if (dialogShown) return
        // localId and remoteId are checked here, so the describe and remove functions below,
        // reached only through this call, always get a non-null localId and take their local-id
        // branch. errorMessage is never shown to the user. It appears only in the log that
        // resolveAndSync writes when no resolver applies.
        if (request == null || request.localId == null || request.remoteId == null || request.errorMessage == null) return
        // The flag is raised before the builder runs and is lowered only by the dismiss listener
        // set below.
        dialogShown = true
        this.syncServiceHelper = syncServiceHelper
        // describeObject is evaluated while the message arguments are built, and that is what
        // assigns resolver before the dialog is shown. Example: objectType "host_set" fills the
        // placeholders with "host" and the host's title.
        AlertDialog.Builder(context)
            .setTitle(R.string.dialog_title_merge_issue)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(
                Html.fromHtml(
                    String.format(
                        context.getString(R.string.dialog_message_merge_issue),
                        objectTypeBase(request.objectType),
                        describeObject(request.objectType, request.localId, request.remoteId)
                    )
                )
            )
            .setPositiveButton(R.string.dialog_positive_merge_issue) { dialog, _ ->
                dialog.cancel()
                // dialog.cancel() dismisses the dialog, which fires the dismiss listener and
                // clears dialogShown. The removal and the sync then run inside this click
                // callback, using the same request object that built the message.
                resolveAndSync(request)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
            .setOnDismissListener { dialogShown = false }
            .show()
    }

    /**
     * Calls the stored remove function with the request's ids. When describeObject found no
     * handler for the type, it logs the error message and the JSON form of the object type
     * instead. A full sync starts in both cases, whether or not a local record was removed.
     */
    private fun resolveAndSync(request: BulkBadRequest) {
        resolver?.invoke(request.localId, request.remoteId)
        if (resolver == null) {
            val gson = Gson()
            ExceptionLogger.logException(
                IllegalStateException("Cannot handle merge issue by error: ${request.errorMessage}; {${gson.toJson(request.objectType)}}")
            )
        }
        // Runs after the local delete has finished, so the sync starts from the database without
        // the conflicting record.
        syncServiceHelper.startFullSync()
    }

    /**
     * Keeps only the text before the first underscore, for use in the dialog. "group_set" gives
     * "group" and "sshkeycrypt_set" gives "sshkeycrypt". A value with no underscore, such as
     * "host", is returned unchanged.
     */
    private fun objectTypeBase(objectType: String): String {
        return if (objectType.contains("_")) {
            objectType.split("_")[0]
        } else objectType
    }

    /**
     * Returns the description for the message and, as a side effect, points resolver at the remove
     * function for the same set name. This means the record that is described and the record that
     * is later removed are always of the same kind. Each branch pairs one describe function with
     * one remove function.
     */
    private fun describeObject(objectType: String, localId: Long?, remoteId: Long?): String {
        return when (objectType) {
            MergeObjectType.Group.setName -> {
                resolver = { l, r -> removeGroup(l, r) }
                describeGroup(localId, remoteId)
            }
            MergeObjectType.Host.setName -> {
                resolver = { l, r -> removeHost(l, r) }
                describeHost(localId, remoteId)
            }
            MergeObjectType.SshConfig.setName -> {
                resolver = { l, r -> removeSshConfig(l, r) }
                describeSshConfig(localId, remoteId)
            }
            MergeObjectType.TelnetConfig.setName -> {
                resolver = { l, r -> removeTelnetConfig(l, r) }
                describeTelnetConfig(localId, remoteId)
            }
            MergeObjectType.Proxy.setName -> {
                resolver = { l, r -> removeProxy(l, r) }
                describeProxy(localId, remoteId)
            }
            MergeObjectType.Identity.setName -> {
                resolver = { l, r -> removeIdentity(l, r) }
                describeIdentity(localId, remoteId)
            }
            MergeObjectType.SshKey.setName -> {
                resolver = { l, r -> removeSshKey(l, r) }
                describeSshKey(localId, remoteId)
            }
            MergeObjectType.Tag.setName -> {
                resolver = { l, r -> removeTag(l, r) }
                describeTag(localId, remoteId)
            }
            MergeObjectType.TagHost.setName -> {
                resolver = { l, r -> removeTagHost(l, r) }
                describeTagHost(localId, remoteId)
            }
            MergeObjectType.PfRule.setName -> {
                resolver = { l, r -> removePfRule(l, r) }
                describePfRule(localId, remoteId)
            }
            MergeObjectType.HostSnippet.setName -> {
                resolver = { l, r -> removeHostSnippet(l, r) }
                describeHostSnippet(localId, remoteId)
            }
            MergeObjectType.PortKnocking.setName -> {
                resolver = { l, r -> removePortKnocking(l, r) }
                describePortKnocking(localId, remoteId)
            }
            MergeObjectType.Snippet.setName -> {
                resolver = { l, r -> removeSnippet(l, r) }
                describeSnippet(localId, remoteId)
            }
            MergeObjectType.KnownHost.setName -> {
                resolver = { l, r -> removeKnownHost(l, r) }
                describeKnownHost(localId, remoteId)
            }
            MergeObjectType.HostChain.setName -> {
                resolver = { l, r -> removeHostChain(l, r) }
                describeHostChain(localId, remoteId)
            }
            else -> {
                // resolver is cleared on purpose. The instance may have handled a different type
                // before, and a leftover resolver would delete a record of that earlier kind. The
                // log records only whether each id was present, while the returned text does
                // include both id values.
                resolver = null
                ExceptionLogger.logException(
                    IllegalArgumentException(
                        "MergeIssueResolver cannot handle $objectType object hasLocalId=${localId != null}; hasRemoteId=${remoteId != null}"
                    )
                )
                "Cannot handle $objectType object with local id = $localId; remote id = $remoteId"
            }
        }
    }

    /**
     * Returns the group title, or an empty string when the group is missing or its title is null.
     * When both ids are present the local id is used, so the remote branch runs only when localId
     * is null.
     */
    private fun describeGroup(localId: Long?, remoteId: Long?): String {
        val groupDBAdapter = AppDependencies.getInstance().groupDbAdapter
        val group: GroupDBModel?
        if (localId != null) {
            group = groupDBAdapter.getItemByLocalId(localId) as GroupDBModel?
            if (group == null) return ""
            val groupTitle = group.title
            if (groupTitle == null) return ""
            return groupTitle
        } else if (remoteId != null) {
            group = groupDBAdapter.getItemByRemoteId(remoteId) as GroupDBModel?
            if (group == null) return ""
            val groupTitle = group.title
            if (groupTitle == null) return ""
            return groupTitle
        }
        return ""
    }

    /**
     * Detaches the group before deleting it, so no host or subgroup is left holding the id of a
     * deleted row. On the remote path the group is fetched first, because the detach queries need
     * its local idInDatabase. If no group has that remote id, nothing is removed.
     */
    private fun removeGroup(localId: Long?, remoteId: Long?) {
        val groupDBAdapter = AppDependencies.getInstance().groupDbAdapter
        if (localId != null) {
            detachGroup(localId)
            groupDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val group = groupDBAdapter.getItemByRemoteId(remoteId) as GroupDBModel?
            if (group != null) {
                detachGroup(group.idInDatabase)
                groupDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * Works only on direct references. Each host returned for this group id gets groupId set to
     * null, and each group returned gets parentGroupId set to null. Every changed row is saved
     * back by its local id. Rows further down the tree are not touched.
     */
    private fun detachGroup(localId: Long) {
        val groupDBAdapter = AppDependencies.getInstance().groupDbAdapter
        val hostDBAdapter = AppDependencies.getInstance().hostsDbAdapter

        val hosts = hostDBAdapter.getItemsListByGroupId(localId)
        for (host in hosts) {
            host.groupId = null
            hostDBAdapter.editByLocalId(host.idInDatabase.toInt(), host)
        }

        val subGroups = groupDBAdapter.getItemsListByGroupId(localId)
        for (subGroup in subGroups) {
            subGroup.parentGroupId = null
            groupDBAdapter.editByLocalId(subGroup.idInDatabase.toInt(), subGroup)
        }
    }

    /**
     * Describes the chain with the text from getChainigHosts. If no chain model is found, it logs
     * an exception and returns a fallback that names both ids, so the dialog still has text to
     * show.
     */
    private fun describeHostChain(localId: Long?, remoteId: Long?): String {
        val chainHostsDBAdapter = AppDependencies.getInstance().chainHostsDbAdapter
        var chainHostsModel: ChainHostsDBModel? = null
        if (localId != null) {
            chainHostsModel = chainHostsDBAdapter.getItemByLocalId(localId) as ChainHostsDBModel?
        } else if (remoteId != null) {
            chainHostsModel = chainHostsDBAdapter.getItemByRemoteId(remoteId) as ChainHostsDBModel?
        }

        // Both lookups can return null, so a missing row is handled the same way whichever id was
        // used.
        if (chainHostsModel != null) {
            return "Host chain ${chainHostsModel.getChainigHosts()}"
        } else {
            ExceptionLogger.logException(IllegalArgumentException("MergeIssueDialog hostchain_set ChainHostsDBModel is null"))
        }

        return "Host chain model with localId = $localId; remoteId = $remoteId"
    }

    /**
     * Deletes the chain row directly, with no detach step. With only a remote id it deletes by
     * that id without looking the row up first.
     */
    private fun removeHostChain(localId: Long?, remoteId: Long?) {
        val chainHostsDBAdapter = AppDependencies.getInstance().chainHostsDbAdapter
        if (localId != null) {
            chainHostsDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            chainHostsDBAdapter.removeItemByRemoteId(remoteId)
        }
    }

    /**
     * The local path builds the application model and takes its title from
     * HostManager.getHostTitle. The remote path returns the stored title field, or an empty string
     * when that is null. A host that cannot be found also gives an empty string.
     */
    private fun describeHost(localId: Long?, remoteId: Long?): String {
        val hostDBAdapter = AppDependencies.getInstance().hostsDbAdapter
        if (localId != null) {
            val host = hostDBAdapter.getApplicationModel(localId)
            if (host != null) {
                return HostManager.getHostTitle(host)
            }
        } else if (remoteId != null) {
            val model = hostDBAdapter.getItemByRemoteId(remoteId) as HostDBModel?
            if (model != null) {
                val address = model.title
                return address ?: ""
            }
        }

        return ""
    }

    /**
     * Follows the same detach-then-delete order as removeGroup. Here the detach step deletes the
     * host's tag and snippet link rows. A remote id with no matching host leaves everything
     * unchanged.
     */
    private fun removeHost(localId: Long?, remoteId: Long?) {
        val hostDBAdapter = AppDependencies.getInstance().hostsDbAdapter
        if (localId != null) {
            detachHost(localId)
            hostDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val model = hostDBAdapter.getItemByRemoteId(remoteId) as HostDBModel?
            if (model != null) {
                detachHost(model.idInDatabase)
                hostDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * Deletes every tag-host and snippet-host row whose host_id equals this local id. Unlike the
     * other detach functions, these rows are removed, not edited.
     */
    private fun detachHost(localId: Long) {
        val tagHostDBAdapter = AppDependencies.getInstance().tagHostDbAdapter
        val snippetHostDBAdapter = AppDependencies.getInstance().snippetHostDbAdapter
        tagHostDBAdapter.remove("host_id == $localId")
        snippetHostDBAdapter.remove("host_id == $localId")
    }

    /**
     * Describes an SSH config by what uses it. If any host uses it, the text shows the first
     * host's address. Otherwise, if a group uses it, the text shows the first group's title. If
     * nothing uses it, a fixed "not related" string is returned. Example: localId 7 used by two
     * hosts and one group gives the host format filled with hosts[0].address.
     */
    private fun describeSshConfig(localId: Long?, remoteId: Long?): String {
        val hostDBAdapter = AppDependencies.getInstance().hostsDbAdapter
        val groupDBAdapter = AppDependencies.getInstance().groupDbAdapter

        val hosts = ArrayList<HostDBModel>()
        val groups = ArrayList<GroupDBModel>()
        if (localId != null) {
            hosts.addAll(hostDBAdapter.getItemList("ssh_config_id = $localId"))

            groups.addAll(groupDBAdapter.getItemList("ssh_config_id = $localId"))
        } else if (remoteId != null) {
            // The hosts and groups refer to the config by its local id, so the remote id is first
            // turned into idInDatabase. When the config is missing, both lists stay empty and the
            // "not related" text is returned.
            val sshConfig =
                AppDependencies.getInstance().sshConfigDbAdapter.getItemByRemoteId(remoteId) as SshRemoteConfigDBModel?
            if (sshConfig != null) {
                hosts.addAll(hostDBAdapter.getItemList("ssh_config_id = ${sshConfig.idInDatabase}"))

                groups.addAll(groupDBAdapter.getItemList("ssh_config_id = ${sshConfig.idInDatabase}"))
            }
        }

        if ((hosts.isEmpty() && groups.isEmpty())) {
            return TermiusApplication.getTermiusAppContext()
                .getString(R.string.dialog_merge_issue_ssh_config_not_related)
        } else if (!hosts.isEmpty()) {
            return String.format(
                TermiusApplication.getTermiusAppContext().getString(R.string.dialog_merge_issue_ssh_config),
                hosts[0].address
            )
        } else {
            return String.format(
                TermiusApplication.getTermiusAppContext()
                    .getString(R.string.dialog_merge_issue_ssh_config_group), groups[0].title
            )
        }
    }

    /**
     * Sets ssh_config_id to null on every host and group that uses the config, then deletes the
     * config. The remote path finds the config's local id first and removes nothing when the
     * config is not found.
     */
    private fun removeSshConfig(localId: Long?, remoteId: Long?) {
        val sshConfigDBAdapter = AppDependencies.getInstance().sshConfigDbAdapter
        if (localId != null) {
            detachSshConfig(localId)
            sshConfigDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val sshConfig = sshConfigDBAdapter.getItemByRemoteId(remoteId) as SshRemoteConfigDBModel?
            if (sshConfig != null) {
                detachSshConfig(sshConfig.idInDatabase)
                sshConfigDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * Both lists are loaded before any row is edited, so the loops work on the rows that referred
     * to the config at that moment.
     */
    private fun detachSshConfig(localId: Long) {
        val hostDBAdapter = AppDependencies.getInstance().hostsDbAdapter
        val groupDBAdapter = AppDependencies.getInstance().groupDbAdapter

        val hosts = ArrayList<HostDBModel>()
        val groups = ArrayList<GroupDBModel>()

        hosts.addAll(hostDBAdapter.getItemList("ssh_config_id = $localId"))

        groups.addAll(groupDBAdapter.getItemList("ssh_config_id = $localId"))

        for (host in hosts) {
            host.sshConfigId = null
            hostDBAdapter.editByLocalId(host.idInDatabase.toInt(), host)
        }

        for (group in groups) {
            group.sshConfigId = null
            groupDBAdapter.editByLocalId(group.idInDatabase.toInt(), group)
        }
    }

    /**
     * Makes the same choice as describeSshConfig: first linked host's address, otherwise first
     * linked group's title, otherwise the "not related" text. It uses telnet_config_id and the
     * telnet resource strings.
     */
    private fun describeTelnetConfig(localId: Long?, remoteId: Long?): String {
        val hostDBAdapter = AppDependencies.getInstance().hostsDbAdapter
        val groupDBAdapter = AppDependencies.getInstance().groupDbAdapter

        val hosts = ArrayList<HostDBModel>()
        val groups = ArrayList<GroupDBModel>()
        if (localId != null) {
            hosts.addAll(hostDBAdapter.getItemList("telnet_config_id = $localId"))

            groups.addAll(groupDBAdapter.getItemList("telnet_config_id = $localId"))
        } else if (remoteId != null) {
            val telnetRemoteConfig =
                AppDependencies.getInstance().telnetConfigDbAdapter
                    .getItemByRemoteId(remoteId) as TelnetRemoteConfigDBModel
            hosts.addAll(hostDBAdapter.getItemList("telnet_config_id = ${telnetRemoteConfig.idInDatabase}"))

            groups.addAll(groupDBAdapter.getItemList("telnet_config_id = ${telnetRemoteConfig.idInDatabase}"))
        }

        if ((hosts.isEmpty() && groups.isEmpty())) {
            return TermiusApplication.getTermiusAppContext()
                .getString(R.string.dialog_merge_issue_telnet_config_not_related)
        } else if (!hosts.isEmpty()) {
            return String.format(
                TermiusApplication.getTermiusAppContext().getString(R.string.dialog_merge_issue_telnet_config),
                hosts[0].address
            )
        } else {
            return String.format(
                TermiusApplication.getTermiusAppContext()
                    .getString(R.string.dialog_merge_issue_telnet_config_group), groups[0].title
            )
        }
    }

    /**
     * Works the same way as removeSshConfig, for telnet configs. detachTelnetConfig clears
     * telnetConfigId on the hosts and groups that use the config before it is deleted.
     */
    private fun removeTelnetConfig(localId: Long?, remoteId: Long?) {
        val telnetConfigDBAdapter = AppDependencies.getInstance().telnetConfigDbAdapter
        if (localId != null) {
            detachTelnetConfig(localId)
            telnetConfigDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val telnetConfig = telnetConfigDBAdapter.getItemByRemoteId(remoteId) as TelnetRemoteConfigDBModel?
            if (telnetConfig != null) {
                detachTelnetConfig(telnetConfig.idInDatabase)
                telnetConfigDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * Loads the hosts and groups that use this telnet config, then saves each one with
     * telnetConfigId set to null.
     */
    private fun detachTelnetConfig(localId: Long) {
        val hostDBAdapter = AppDependencies.getInstance().hostsDbAdapter
        val groupDBAdapter = AppDependencies.getInstance().groupDbAdapter

        val hosts = ArrayList<HostDBModel>()
        val groups = ArrayList<GroupDBModel>()

        hosts.addAll(hostDBAdapter.getItemList("telnet_config_id = $localId"))

        groups.addAll(groupDBAdapter.getItemList("telnet_config_id = $localId"))

        for (host in hosts) {
            host.telnetConfigId = null
            hostDBAdapter.editByLocalId(host.idInDatabase.toInt(), host)
        }

        for (group in groups) {
            group.telnetConfigId = null
            groupDBAdapter.editByLocalId(group.idInDatabase.toInt(), group)
        }
    }

    private fun describeProxy(localId: Long?, remoteId: Long?): String {
        val proxyDBAdapter = AppDependencies.getInstance().proxyDbAdapter

        val proxy: ProxyDBModel? = if (localId != null) {
            proxyDBAdapter.getItemByLocalId(localId) as ProxyDBModel?
        } else if (remoteId != null) {
            proxyDBAdapter.getItemByRemoteId(remoteId) as ProxyDBModel?
        } else {
            null
        }

        return if (proxy != null && proxy.port > 0) {
            "${proxy.host}:${proxy.port}"
        } else if (proxy != null) {
            proxy.host
        } else ""
    }

    /**
     * Uses the same order as the other remove functions: detachProxy clears the references from
     * SSH configs, then the proxy row is deleted, either by local id or after a successful
     * remote-id lookup.
     */
    private fun removeProxy(localId: Long?, remoteId: Long?) {
        val proxyDBAdapter = AppDependencies.getInstance().proxyDbAdapter
        if (localId != null) {
            detachProxy(localId)
            proxyDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val proxy = proxyDBAdapter.getItemByRemoteId(remoteId) as ProxyDBModel?
            if (proxy != null) {
                detachProxy(proxy.idInDatabase)
                proxyDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * Only SSH configs are checked for references to the proxy. Each config whose proxy_id equals
     * the local id gets proxyId set to null and is saved back, and the config itself is kept.
     */
    private fun detachProxy(localId: Long) {
        val sshConfigDBAdapter = AppDependencies.getInstance().sshConfigDbAdapter
        val relatedSshConfigs = ArrayList<SshRemoteConfigDBModel>()

        relatedSshConfigs.addAll(sshConfigDBAdapter.getItemList("proxy_id = $localId"))

        for (sshConfig in relatedSshConfigs) {
            sshConfig.proxyId = null
            sshConfigDBAdapter.editByLocalId(sshConfig.idInDatabase.toInt(), sshConfig)
        }
    }

    /**
     * Finds the identity by the local id if given, otherwise by the remote id. With neither id, or
     * no matching row, the result is an empty string.
     */
    private fun describeIdentity(localId: Long?, remoteId: Long?): String {
        val identityDBAdapter = AppDependencies.getInstance().identityDbAdapter

        val identity: IdentityDBModel? = if (localId != null) {
            identityDBAdapter.getItemByLocalId(localId) as IdentityDBModel?
        } else if (remoteId != null) {
            identityDBAdapter.getItemByRemoteId(remoteId) as IdentityDBModel?
        } else {
            null
        }

        // Uses the title when it is non-empty and falls back to the username otherwise. An
        // identity whose title is "" or null is therefore shown by its username.
        return if (identity != null && !identity.title.isNullOrEmpty()) identity.title
        else if (identity != null) identity.username
        else ""
    }

    /**
     * The identity's references are cleared before the identity is deleted. A remote id that
     * matches no identity leaves the database unchanged.
     */
    private fun removeIdentity(localId: Long?, remoteId: Long?) {
        val identityDBAdapter = AppDependencies.getInstance().identityDbAdapter
        if (localId != null) {
            detachIdentity(localId)
            identityDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val identity = identityDBAdapter.getItemByRemoteId(remoteId) as IdentityDBModel?
            if (identity != null) {
                detachIdentity(identity.idInDatabase)
                identityDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * Three tables can point at an identity. Every matching SSH config, telnet config and proxy
     * gets identityId set to null and is saved. All three lists are loaded before any edit is
     * made.
     */
    private fun detachIdentity(localId: Long) {
        val sshConfigDBAdapter = AppDependencies.getInstance().sshConfigDbAdapter
        val telnetConfigDBAdapter = AppDependencies.getInstance().telnetConfigDbAdapter
        val proxyDBAdapter = AppDependencies.getInstance().proxyDbAdapter

        val relatedSshConfigs = ArrayList<SshRemoteConfigDBModel>()
        val relatedTelnetConfigs = ArrayList<TelnetRemoteConfigDBModel>()
        val relatedProxies = ArrayList<ProxyDBModel>()

        relatedSshConfigs.addAll(sshConfigDBAdapter.getItemList("identity_id = $localId"))

        relatedTelnetConfigs.addAll(telnetConfigDBAdapter.getItemList("identity_id = $localId"))

        relatedProxies.addAll(proxyDBAdapter.getItemList("identity_id = $localId"))

        for (sshConfig in relatedSshConfigs) {
            sshConfig.identityId = null
            sshConfigDBAdapter.editByLocalId(sshConfig.idInDatabase.toInt(), sshConfig)
        }

        for (telnetConfig in relatedTelnetConfigs) {
            telnetConfig.identityId = null
            telnetConfigDBAdapter.editByLocalId(telnetConfig.idInDatabase.toInt(), telnetConfig)
        }

        for (proxy in relatedProxies) {
            proxy.identityId = null
            proxyDBAdapter.editByLocalId(proxy.idInDatabase.toInt(), proxy)
        }
    }

    /**
     * Fills the pfrule resource with the rule's host, local port and remote port. Locale.ENGLISH
     * keeps the number formatting the same whatever the device locale. A missing rule gives an
     * empty string.
     */
    private fun describePfRule(localId: Long?, remoteId: Long?): String {
        val pfRulesDBAdapter = AppDependencies.getInstance().pfRulesDbAdapter
        var pfRuleDBModel: RuleDBModel? = null

        if (localId != null) {
            pfRuleDBModel = pfRulesDBAdapter.getItemByLocalId(localId) as RuleDBModel?
        } else if (remoteId != null) {
            pfRuleDBModel = pfRulesDBAdapter.getItemByRemoteId(remoteId) as RuleDBModel?
        }

        if (pfRuleDBModel != null) {
            return String.format(
                Locale.ENGLISH,
                TermiusApplication.getTermiusAppContext().resources
                    .getString(R.string.dialog_merge_issue_pfrule),
                pfRuleDBModel.host,
                pfRuleDBModel.localPort,
                pfRuleDBModel.remotePort
            )
        }
        return ""
    }

    /**
     * PfRule rows are deleted directly, with no detach step. With only a remote id, the row is
     * deleted by that id without being looked up first.
     */
    private fun removePfRule(localId: Long?, remoteId: Long?) {
        val pfRulesDBAdapter = AppDependencies.getInstance().pfRulesDbAdapter
        if (localId != null) {
            pfRulesDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            pfRulesDBAdapter.removeItemByRemoteId(remoteId)
        }
    }

    /**
     * Returns the tag title. The result is an empty string when both ids are null, the tag is
     * missing, or its title is null.
     */
    private fun describeTag(localId: Long?, remoteId: Long?): String {
        val tagDBAdapter = AppDependencies.getInstance().tagDbAdapter
        val tag: TagDBModel?
        if (localId != null) {
            tag = tagDBAdapter.getItemByLocalId(localId) as TagDBModel?
        } else if (remoteId != null) {
            tag = tagDBAdapter.getItemByRemoteId(remoteId) as TagDBModel?
        } else {
            return ""
        }

        if (tag != null) {
            val tagTitle = tag.title
            if (tagTitle != null) {
                return tagTitle
            }
        }

        return ""
    }

    /**
     * Deletes the tag's host links through detachTag before deleting the tag. On the remote path
     * the tag is looked up first to get the local id those links use.
     */
    private fun removeTag(localId: Long?, remoteId: Long?) {
        val tagDBAdapter = AppDependencies.getInstance().tagDbAdapter
        if (localId != null) {
            detachTag(localId)
            tagDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val tag = tagDBAdapter.getItemByRemoteId(remoteId) as TagDBModel?
            if (tag != null) {
                detachTag(tag.idInDatabase)
                tagDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * Loads every tag-host row with this tag_id and deletes each one by its own local id. Hosts
     * and other tags are not changed.
     */
    private fun detachTag(localId: Long) {
        val tagHostDBAdapter = AppDependencies.getInstance().tagHostDbAdapter
        val relatedTagHosts = tagHostDBAdapter.getItemList("tag_id = $localId")

        for (model in relatedTagHosts) {
            tagHostDBAdapter.removeItemByLocalId(model.idInDatabase)
        }
    }

    /**
     * A tag-host row is only a link, so the description reads the host and the tag whose ids are
     * stored in that row. The formatted text needs both. If the link row, the tag or the host is
     * missing, the result is an empty string.
     */
    private fun describeTagHost(localId: Long?, remoteId: Long?): String {
        val tagHostDBAdapter = AppDependencies.getInstance().tagHostDbAdapter
        val tagDBAdapter = AppDependencies.getInstance().tagDbAdapter
        val hostsDbAdapter = AppDependencies.getInstance().hostsDbAdapter

        val tagHost: TagHostDBModel?
        if (localId != null) {
            tagHost = tagHostDBAdapter.getItemByLocalId(localId) as TagHostDBModel?
        } else if (remoteId != null) {
            tagHost = tagHostDBAdapter.getItemByRemoteId(remoteId) as TagHostDBModel?
        } else {
            return ""
        }

        if (tagHost != null) {
            // The stored ids are local ids, so both lookups use getItemByLocalId whichever id
            // found the link row.
            val tag = tagDBAdapter.getItemByLocalId(tagHost.getTagId()) as TagDBModel?

            val host = hostsDbAdapter.getItemByLocalId(tagHost.getHostId()) as HostDBModel?

            if (tag != null && host != null) {
                return String.format(
                    Locale.ENGLISH,
                    TermiusApplication.getTermiusAppContext().resources
                        .getString(R.string.dialog_merge_issue_tag_host),
                    host.address,
                    tag.title
                )
            }
        }

        return ""
    }

    /**
     * Deletes only the link row. The tag and the host it joined are left in place.
     */
    private fun removeTagHost(localId: Long?, remoteId: Long?) {
        val tagHostDBAdapter = AppDependencies.getInstance().tagHostDbAdapter
        if (localId != null) {
            tagHostDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            tagHostDBAdapter.removeItemByRemoteId(remoteId)
        }
    }

    /**
     * Works like describeTagHost, but has fallbacks. If the linked host or snippet is missing, the
     * text shows the raw hostId and snippetId. If the link row itself is missing, it logs an
     * exception and the text shows the request's ids.
     */
    private fun describeHostSnippet(localId: Long?, remoteId: Long?): String {
        val snippetHostDBAdapter = AppDependencies.getInstance().snippetHostDbAdapter
        val hostsDbAdapter = AppDependencies.getInstance().hostsDbAdapter
        val snippetDbAdapter = AppDependencies.getInstance().snippetDbAdapter

        var snippetHost: SnippetHostDBModel? = null
        if (localId != null) {
            snippetHost = snippetHostDBAdapter.getItemByLocalId(localId) as SnippetHostDBModel?
        } else if (remoteId != null) {
            snippetHost = snippetHostDBAdapter.getItemByRemoteId(remoteId) as SnippetHostDBModel?
        }

        if (snippetHost != null) {
            // The link row stores local ids, so the host and the snippet are looked up with
            // getItemByLocalId.
            val host = hostsDbAdapter.getItemByLocalId(snippetHost.hostId) as HostDBModel?
            val snippet = snippetDbAdapter.getItemByLocalId(snippetHost.snippetId) as SnippetDBModel?

            return if (host != null && snippet != null) {
                "Host'n'Snippet bulk model with ${host.address} host and ${snippet.title} snippet"
            } else "Host'n'Snippet bulk model with ${snippetHost.hostId} host and ${snippetHost.snippetId} snippet"
        } else {
            ExceptionLogger.logException(IllegalArgumentException("MergeIssueDialog hostsnippet_set SnippetHostDBModel is null"))
        }

        return "Host'n'Snippet bulk model with localId = $localId; remoteId = $remoteId"
    }

    /**
     * Deletes only the snippet-host link row. The host and the snippet stay.
     */
    private fun removeHostSnippet(localId: Long?, remoteId: Long?) {
        val snippetHostDBAdapter = AppDependencies.getInstance().snippetHostDbAdapter
        if (localId != null) {
            snippetHostDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            snippetHostDBAdapter.removeItemByRemoteId(remoteId)
        }
    }

    /**
     * Shows the model title when the row exists. Otherwise it logs an exception and returns a text
     * naming both ids.
     */
    private fun describePortKnocking(localId: Long?, remoteId: Long?): String {
        val portKnockingDbAdapter = AppDependencies.getInstance().portKnockingDbAdapter

        var model: PortKnockingDBModel? = null
        if (localId != null) {
            model = portKnockingDbAdapter.getItemByLocalId(localId) as PortKnockingDBModel?
        } else if (remoteId != null) {
            model = portKnockingDbAdapter.getItemByRemoteId(remoteId) as PortKnockingDBModel?
        }

        if (model != null) {
            return "Port knocking model ${model.title}"
        } else {
            ExceptionLogger.logException(IllegalArgumentException("MergeIssueDialog portknocking_set PortKnockingDBModel is null"))
        }

        return "Port knocking model with localId = $localId; remoteId = $remoteId"
    }

    /**
     * Port knocking rows are deleted directly, with no detach step.
     */
    private fun removePortKnocking(localId: Long?, remoteId: Long?) {
        val portKnockingDbAdapter = AppDependencies.getInstance().portKnockingDbAdapter
        if (localId != null) {
            portKnockingDbAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            portKnockingDbAdapter.removeItemByRemoteId(remoteId)
        }
    }

    /**
     * Shows the snippet title when the row exists. Otherwise it logs an exception and returns a
     * fallback text with both ids.
     */
    private fun describeSnippet(localId: Long?, remoteId: Long?): String {
        val snippetDBAdapter = AppDependencies.getInstance().snippetDbAdapter

        var model: SnippetDBModel? = null
        if (localId != null) {
            model = snippetDBAdapter.getItemByLocalId(localId) as SnippetDBModel?
        } else if (remoteId != null) {
            model = snippetDBAdapter.getItemByRemoteId(remoteId) as SnippetDBModel?
        }

        if (model != null) {
            return "Snippet model ${model.title}"
        } else {
            ExceptionLogger.logException(IllegalArgumentException("MergeIssueDialog snippet_set SnippetDBModel is null"))
        }

        return "Snippet model with localId = $localId; remoteId = $remoteId"
    }

    /**
     * Deletes the snippet's host links through detachSnippet before deleting the snippet. A remote
     * id with no matching snippet removes nothing.
     */
    private fun removeSnippet(localId: Long?, remoteId: Long?) {
        val snippetDBAdapter = AppDependencies.getInstance().snippetDbAdapter
        if (localId != null) {
            detachSnippet(localId)
            snippetDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val model = snippetDBAdapter.getItemByRemoteId(remoteId) as SnippetDBModel?
            if (model != null) {
                detachSnippet(model.idInDatabase)
                snippetDBAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * Loads every snippet-host row with this snippet_id and deletes each one by its local id. The
     * linked hosts are kept.
     */
    private fun detachSnippet(localId: Long) {
        val snippetHostDBAdapter = AppDependencies.getInstance().snippetHostDbAdapter
        val relatedSnippetHosts =
            snippetHostDBAdapter.getItemList("snippet_id = $localId")

        for (model in relatedSnippetHosts) {
            snippetHostDBAdapter.removeItemByLocalId(model.idInDatabase)
        }
    }

    /**
     * Finds the key by the local id if given, otherwise by the remote id. With neither id, the
     * model is null.
     */
    private fun describeSshKey(localId: Long?, remoteId: Long?): String {
        val sshKeyDbAdapter = AppDependencies.getInstance().sshKeyDbAdapter

        val model: SshKeyDBModel? = if (localId != null) {
            sshKeyDbAdapter.getItemByLocalId(localId) as SshKeyDBModel?
        } else if (remoteId != null) {
            sshKeyDbAdapter.getItemByRemoteId(remoteId) as SshKeyDBModel?
        } else {
            null
        }

        // A missing key and a key with a null label both give an empty string.
        return model?.label ?: ""
    }

    /**
     * Clears the key from every identity that uses it, then deletes the key. The remote path looks
     * the key up first to get its local id.
     */
    private fun removeSshKey(localId: Long?, remoteId: Long?) {
        val sshKeyDbAdapter = AppDependencies.getInstance().sshKeyDbAdapter
        if (localId != null) {
            detachSshKey(localId)
            sshKeyDbAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            val model = sshKeyDbAdapter.getItemByRemoteId(remoteId) as SshKeyDBModel?
            if (model != null) {
                detachSshKey(model.idInDatabase)
                sshKeyDbAdapter.removeItemByRemoteId(remoteId)
            }
        }
    }

    /**
     * Identities that use the key are kept. Only their sshKeyId is set to null before each one is
     * saved back by its local id.
     */
    private fun detachSshKey(localId: Long) {
        val identityDBAdapter = AppDependencies.getInstance().identityDbAdapter
        val relatedIdentityKeys =
            identityDBAdapter.getItemList("ssh_key_id = $localId")

        for (identityKey in relatedIdentityKeys) {
            identityKey.sshKeyId = null
            identityDBAdapter.editByLocalId(identityKey.idInDatabase.toInt(), identityKey)
        }
    }

    /**
     * Finds the known-host row by the local id if given, otherwise by the remote id.
     */
    private fun describeKnownHost(localId: Long?, remoteId: Long?): String {
        val knownHostsDBAdapter = AppDependencies.getInstance().knownHostsDbAdapter

        var model: KnownHostsDBModel? = null
        if (localId != null) {
            model = knownHostsDBAdapter.getItemByLocalId(localId) as KnownHostsDBModel?
        } else if (remoteId != null) {
            model = knownHostsDBAdapter.getItemByRemoteId(remoteId) as KnownHostsDBModel?
        }

        if (model != null) {
            // The text has two parts: the hostname on the first line and the public key after a
            // newline. A missing row instead gets a logged exception and the id fallback below.
            return "Known host ${model.hostname}\n${model.publicKey}"
        } else {
            ExceptionLogger.logException(IllegalArgumentException("MergeIssueDialog knownhost_set KnownHostDBModel is null"))
        }

        return "Known host model with localId = $localId; remoteId = $remoteId"
    }

    /**
     * Known-host rows are deleted directly, with no detach step. With only a remote id, the row is
     * deleted by that id without being looked up first.
     */
    private fun removeKnownHost(localId: Long?, remoteId: Long?) {
        val knownHostsDBAdapter = AppDependencies.getInstance().knownHostsDbAdapter
        if (localId != null) {
            knownHostsDBAdapter.removeItemByLocalId(localId)
        } else if (remoteId != null) {
            knownHostsDBAdapter.removeItemByRemoteId(remoteId)
        }
    }
}
