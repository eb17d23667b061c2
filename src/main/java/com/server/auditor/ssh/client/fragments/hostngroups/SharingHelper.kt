/*
 * Shares a group of hosts with a team, or takes sharing back, by setting shared flags on database
 * models and storing them through API adapters to be synced. startSharing gathers the group's
 * whole tree into selectedShareModel through collectGroupContent and its collect helpers, then
 * finds hosts that the group's host chains pass through but that lie outside the group. No work
 * runs until a PreSharingListener calls the continuation it is given. That work runs on the IO
 * dispatcher: it may move those hosts into the group, collects the content again, marks it shared
 * through share and its share helpers, and reports to a SharingErrorCallback on the main thread.
 * unshareEverything goes the other way and turns shared identity links back into personal ones.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SyncableModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel
import com.server.auditor.ssh.client.database.models.TelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter
import com.server.auditor.ssh.client.utils.SharingModeInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The items of the list that match the predicate, in order.
 */
fun <T> filterBy(list: List<T>, predicate: (T) -> Boolean): List<T> = list.filter(predicate)

class SharingHelper {
    private class SharedSshIdentityFilter(private val identityId: Long) : Function1<SharedSshConfigIdentityDBModel, Boolean> {
        override fun invoke(it: SharedSshConfigIdentityDBModel): Boolean = it.getIdentityId() == identityId && it.isShared()
    }

    private class SharedTelnetIdentityFilter(private val identityId: Long) : Function1<SharedTelnetConfigIdentityDBModel, Boolean> {
        override fun invoke(it: SharedTelnetConfigIdentityDBModel): Boolean = it.getIdentityId() == identityId && it.isShared()
    }

    private class ProxyIdentityIdFilter(private val identityId: Long) : Function1<ProxyDBModel, Boolean> {
        override fun invoke(it: ProxyDBModel): Boolean = it.getIdentityId() != null && it.getIdentityId() == identityId && it.isShared()
    }

    // Matches a shared identity that no shared proxy refers to.
    private class UnlinkedSharedIdentityFilter(private val shareModel: ShareModel) : Function1<IdentityDBModel, Boolean> {

        override fun invoke(identity: IdentityDBModel): Boolean {
            return identity.isShared() && filterBy(shareModel.getProxies()) { proxy ->
                proxy.getIdentityId() == identity.getIdInDatabase() && proxy.isShared
            }.isEmpty()
        }

    }

    private class TagHostSharedFilter(private val tagId: Long) : Function1<TagHostDBModel, Boolean> {
        override fun invoke(it: TagHostDBModel): Boolean = it.getTagId().equals(tagId) && it.isShared()
    }

    private class GroupConfigIdFilter(private val sshConfigId: Long, private val telnetConfigId: Long) : Function1<GroupDBModel, Boolean> {
        override fun invoke(group: GroupDBModel): Boolean = group.getSshConfigId() == sshConfigId && group.getTelnetConfigId() == telnetConfigId
    }

    private class HostConfigIdFilter(private val sshConfigId: Long, private val telnetConfigId: Long) : Function1<HostDBModel, Boolean> {
        override fun invoke(host: HostDBModel): Boolean = host.getSshConfigId() == sshConfigId && host.getTelnetConfigId() == telnetConfigId
    }

    private class TagHostSharedMatcher(private val tagId: Long) : Function1<TagHostDBModel, Boolean> {
        override fun invoke(it: TagHostDBModel): Boolean = it.getTagId().equals(tagId) && it.isShared()
    }

    private class SshIdentityIdFilter(private val identityId: Long) : Function1<SharedSshConfigIdentityDBModel, Boolean> {
        override fun invoke(sshConfigIdentity: SharedSshConfigIdentityDBModel): Boolean = sshConfigIdentity.getIdentityId().equals(identityId)
    }

    private class TelnetIdentityIdFilter(private val identityId: Long) : Function1<SharedTelnetConfigIdentityDBModel, Boolean> {
        override fun invoke(telnetConfigIdentity: SharedTelnetConfigIdentityDBModel): Boolean = telnetConfigIdentity.getIdentityId().equals(identityId)
    }

    private class ProxyIdentityIdMatcher(private val identityId: Long) : Function1<ProxyDBModel, Boolean> {
        override fun invoke(it: ProxyDBModel): Boolean = it.getIdentityId() != null && it.getIdentityId() == identityId && it.isShared()
    }

    private class SharedKeyIdentityFilter(private val identities: List<IdentityDBModel>, private val helper: SharingHelper, private val key: SshKeyDBModel) : Function1<IdentityDBModel, Boolean> {
        override fun invoke(identity: IdentityDBModel): Boolean = identities.contains(identity) && helper.isSharedKeyForIdentity(identity, key.getIdInDatabase())
    }

    // Errors are reported to the callback on the main thread.
    private suspend fun moveHostsToGroupCoroutine(hostIds: Array<Long>, group: GroupDBModel, isUpdate: Boolean, errorCallback: SharingErrorCallback) {
        // Every host is loaded before any is changed. An unknown id makes the non-null cast throw,
        // so the error is reported before any host has been moved.
        try {
            val hosts = ArrayList<HostDBModel>(hostIds.size)
            for (id in hostIds) {
                hosts.add(getHostDbManager().getItemByLocalId(id) as HostDBModel)
            }

            for (host in hosts) {
                // Giving the host the group's local id is what makes the content collected later
                // pick it up as part of the group.
                host.setGroupId(group.getIdInDatabase())
                getHostDbProvider().putItem(host)
            }

            // The content is collected again inside onGroupHostsUpdated, so the hosts moved here
            // are shared with the rest of the group.
            onGroupHostsUpdated(group, true, errorCallback)
        } catch (e: Exception) {
            // An exception without a message is reported with the localized unknown-error string
            // from the application context instead.
            withContext(Dispatchers.Main, { errorCallback.onError(e.message ?: TermiusApplication.getTermiusAppContext().getString(R.string.unknown_error_happened_while_sharing)) })
        }
    }

    /**
     * Told what sharing a group needs first: a confirmation, or moving the hosts that the group's
     * hosts connect through (their host chains) into the group. The continuation does the rest.
     */
    interface PreSharingListener {
        /**
         * Called when no hosts outside the group need moving; sharing starts only when the
         * continuation is invoked.
         */
        fun onConfirmationRequired(continuation: () -> Unit)
        /**
         * hostList holds the local ids from getChainHostsOutside. Invoking the continuation moves
         * all of them into the group and then shares it.
         */
        fun onHostsSelected(hostList: Array<Long>, continuation: () -> Unit)
    }

    /**
     * Told on the main thread how sharing ended.
     */
    interface SharingErrorCallback {
        /**
         * Receives the exception's message, or the localized fallback when it has none.
         */
        fun onError(message: String)
        /**
         * Receives a ShareModel collected freshly after sharing, not selectedShareModel.
         */
        fun onShared(shareModel: ShareModel)
    }

    // Looks the singleton up again on every access instead of holding it in a field.
    private val dependencies: AppDependencies
        get() = AppDependencies.getInstance()

    /**
     * The content of the group this helper shares (empty until startSharing).
     */
    private val selectedShareModel = ShareModel()

    // Returns the same mutable instance that startSharing clears and refills, so a caller sees any
    // later change.
    fun getSelectedShareModel(): ShareModel = selectedShareModel

    fun getHostDbManager(): HostsDBAdapter = dependencies.hostsDbAdapter

    fun getHostDbProvider(): HostsApiAdapter = dependencies.hostsApiAdapter

    /**
     * Shares the group with the team: it and everything in it is marked shared and stored to be
     * synced, with the credentials only when the group's sharing mode shares them. Hosts outside
     * the group that its hosts connect through must move into it first; the listener decides when
     * to go on. The callback hears how it ended.
     */
    fun startSharing(group: GroupDBModel, isUpdate: Boolean, listener: PreSharingListener, errorCallback: SharingErrorCallback) {
        // Clearing first keeps items from a previously shared group out of this run's content and
        // out of the outside-host check.
        selectedShareModel.clear()
        // An empty selected model means nothing is left out, so every item of the group that is
        // not deleted is collected.
        collectGroupContent(group, selectedShareModel, ShareModel())
        val outside = getChainHostsOutside(selectedShareModel).toTypedArray()
        // The listener is asked for confirmation only when every chained host is already inside
        // the group. Otherwise it gets the hosts to move, and the move step also shares the group.
        if (outside.isEmpty()) {
            listener.onConfirmationRequired {
                // A new scope on the IO dispatcher is used so the database and API work stays off
                // the calling thread, and startSharing returns at once.
                CoroutineScope(Dispatchers.IO).launch { shareGroupCoroutine(group, errorCallback) }
            }
        } else {
            listener.onHostsSelected(outside) {
                CoroutineScope(Dispatchers.IO).launch { moveHostsToGroupCoroutine(outside, group, isUpdate, errorCallback) }
            }
        }
    }

    // Used when nothing needs moving: it goes straight to sharing and turns any exception into an
    // onError call on the main thread.
    private suspend fun shareGroupCoroutine(group: GroupDBModel, errorCallback: SharingErrorCallback) {
        try {
            onGroupHostsUpdated(group, true, errorCallback)
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                errorCallback.onError(e.message ?: TermiusApplication.getTermiusAppContext().getString(R.string.unknown_error_happened_while_sharing))
            }
        }
    }

    /**
     * Once the group holds its hosts: shares its content again when it is an update, and reports it.
     */
    private suspend fun onGroupHostsUpdated(group: GroupDBModel, isUpdate: Boolean, errorCallback: SharingErrorCallback) {
        // A fresh model is used instead of selectedShareModel, so the result reflects the database
        // after any hosts were moved. Exceptions thrown here reach the caller's catch.
        val content = ShareModel()
        collectGroupContent(group, content, ShareModel())
        if (isUpdate) {
            // Both callers in this class pass true, so on those paths the content is always marked
            // shared before it is reported.
            share(group, content)
        }
        withContext(Dispatchers.Main) { errorCallback.onShared(content) }
    }

    /**
     * The local ids of the hosts that the content's host chains go through and that the content
     * does not hold. A chain lists host ids as the sync gives them (server ids).
     */
    private fun getChainHostsOutside(content: ShareModel): List<Long> {
        // A list keeps the ids in the order first met, and the contains check below keeps each id
        // once.
        val outside = ArrayList<Long>()
        for (chain in content.chainHosts) {
            // A null chain string gives no ids. Splitting on commas, spaces and semicolons turns
            // "12, 15;x" into "12", "", "15" and "x". The empty token and "x" fail toLongOrNull
            // and are skipped, leaving 12 and 15.
            for (token in chain.getChainigHosts().orEmpty().split(',', ' ', ';')) {
                val remoteId = token.trim().toLongOrNull() ?: continue
                // An id that matches no local host is skipped and never reported.
                val host = getHostDbManager().getItemByRemoteId(remoteId) ?: continue
                // Deleted hosts and hosts already in the content are skipped, so only live hosts
                // outside the group are returned.
                if (host.status != SyncableModel.STATUS_DELETED && content.hosts.none { it.idInDatabase == host.idInDatabase }
                    && !outside.contains(host.idInDatabase)) {
                    outside.add(host.idInDatabase)
                }
            }
        }
        return outside
    }

    /**
     * Adds to result the group, its subgroups and their hosts with their settings, proxies, host
     * chains and credentials, leaving out what selected already holds.
     */
    fun collectGroupContent(group: GroupDBModel, result: ShareModel, selected: ShareModel) {
        // The group is added before its settings and hosts, so the top group comes first in
        // result.groups.
        addItem(group, result.groups, selected)
        collectSshConfig(group.sshConfigId, result, selected)
        collectTelnetConfig(group.telnetConfigId, result, selected)
        // Only hosts directly under this group are read here; the hosts of subgroups are picked up
        // by the recursive call below.
        for (host in dependencies.hostsDbAdapter.getItemsListByGroupId(group.idInDatabase)) {
            addItem(host, result.hosts, selected)
            collectSshConfig(host.sshConfigId, result, selected)
            collectTelnetConfig(host.telnetConfigId, result, selected)
        }
        for (subgroup in dependencies.groupDbAdapter.getItemsListByGroupId(group.idInDatabase)) {
            // Each level passes the same result and selected, so a config used by hosts at several
            // depths is still added once.
            collectGroupContent(subgroup, result, selected)
        }
    }

    private fun collectSshConfig(configId: Long?, result: ShareModel, selected: ShareModel) {
        // A null id, or an id with no stored config, adds nothing.
        val config = configId?.let { dependencies.sshConfigDbAdapter.getItemByLocalId(it) } ?: return
        addItem(config, result.sshConfigs, selected)
        config.proxyId?.let { dependencies.proxyDbAdapter.getItemByLocalId(it) }?.let { addItem(it, result.proxies, selected) }
        dependencies.chainHostsDbAdapter.findItemBySshConfigId(config.idInDatabase)?.let { addItem(it, result.chainHosts, selected) }
        // The config's own identity id wins. Without one, the identity comes from the config's
        // personal identity link, if there is one.
        collectIdentity(config.identityId ?: dependencies.sshConfigIdentityDbAdapter.findItemBySshConfigId(config.idInDatabase)?.identityId, result, selected)
    }

    private fun collectTelnetConfig(configId: Long?, result: ShareModel, selected: ShareModel) {
        val config = configId?.let { dependencies.telnetConfigDbAdapter.getItemByLocalId(it) } ?: return
        addItem(config, result.telnetConfigs, selected)
        // Uses the same rule as SSH settings: the config's identity id first, then the personal
        // telnet identity link.
        collectIdentity(config.identityId ?: dependencies.telnetConfigIdentityDbAdapter.findItemByTelnetConfigId(config.idInDatabase)?.identityId, result, selected)
    }

    private fun collectIdentity(identityId: Long?, result: ShareModel, selected: ShareModel) {
        val identity = identityId?.let { dependencies.identityDbAdapter.getItemByLocalId(it) } ?: return
        addItem(identity, result.identities, selected)
        // The identity's SSH key goes along, so the collected content holds the key that the
        // shared credentials need.
        identity.sshKeyId?.let { dependencies.sshKeyDbAdapter.getItemByLocalId(it) }?.let { addItem(it, result.sshKeys, selected) }
    }

    private fun <T : SyncableModel> addItem(item: T, list: MutableList<T>, selected: ShareModel) {
        // Deleted items and items that selected already holds are skipped. Duplicates are matched
        // by local id, so two hosts using config 7 add config 7 only once.
        if (item.status != SyncableModel.STATUS_DELETED && !selected.contains(item) && list.none { it.idInDatabase == item.idInDatabase }) {
            list.add(item)
        }
    }

    /**
     * The content's items that are not shared yet and not in selected; the credentials only when
     * asked for.
     */
    fun getItemsToShare(content: ShareModel, selected: ShareModel, withCredentials: Boolean): Array<SyncableModel> =
        content.getItems(withCredentials).filter { !it.isShared && !selected.contains(it) }.toTypedArray()

    // True only when the identity uses exactly this key and is itself marked shared.
    fun isSharedKeyForIdentity(identity: IdentityDBModel, keyId: Long): Boolean = identity.sshKeyId == keyId && identity.isShared

    /**
     * Marks the content shared and stores it to be synced. Whether the credentials go along is
     * the group's sharing mode.
     */
    private fun share(group: GroupDBModel, content: ShareModel) {
        // The sharing mode is read once from the top group, and its subgroups and hosts all follow
        // it.
        val withCredentials = SharingModeInfo().sharesCredentials(group)
        for (item in content.groups) {
            // For the top group the caller's own object is updated, so its shared flag is also
            // visible to whoever holds it.
            val model = if (item.idInDatabase == group.idInDatabase) group else item
            model.isShared = true
            dependencies.groupApiAdapter.putItem(model)
            // Passing shared as true makes the config also take along its proxy, host chain and
            // identity link.
            shareSshConfig(model.sshConfigId, true, withCredentials)
            shareTelnetConfig(model.telnetConfigId, true, withCredentials)
        }
        for (host in content.hosts) {
            shareHost(host, true, withCredentials)
        }
    }

    /**
     * Shares (or stops sharing) the host and its settings; the credentials follow the sharing mode
     * of the host's group.
     */
    fun shareHost(hostId: Long, shared: Boolean) {
        // An unknown host id does nothing.
        val host = getHostDbManager().getItemByLocalId(hostId) ?: return
        val group = host.groupId?.let { dependencies.groupDbAdapter.getItemByLocalId(it) }
        // A host with no group, or whose group is not found, is shared without credentials.
        shareHost(host, shared, group != null && SharingModeInfo().sharesCredentials(group))
    }

    private fun shareHost(host: HostDBModel, shared: Boolean, withCredentials: Boolean) {
        // The same path both shares and unshares. When unsharing, only the host and its configs'
        // flags change, while proxies, chains and identity links stay as they are.
        host.isShared = shared
        getHostDbProvider().putItem(host)
        shareSshConfig(host.sshConfigId, shared, withCredentials)
        shareTelnetConfig(host.telnetConfigId, shared, withCredentials)
    }

    /**
     * A shared config takes its proxy and host chain along. Its identity is shared through a
     * shared link when the credentials are shared, else it stays this user's own through a
     * personal link, which the team does not get.
     */
    private fun shareSshConfig(configId: Long?, shared: Boolean, withCredentials: Boolean) {
        val config = configId?.let { dependencies.sshConfigDbAdapter.getItemByLocalId(it) } ?: return
        config.isShared = shared
        dependencies.sshConfigApiAdapter.putItem(config)
        // When unsharing, the step stops after storing the config's flag. Proxies, chains and
        // links are handled by unshareConfigCredentials.
        if (!shared) {
            return
        }
        config.proxyId?.let { dependencies.proxyDbAdapter.getItemByLocalId(it) }?.let {
            it.isShared = true
            dependencies.proxyApiAdapter.putItem(it)
        }
        dependencies.chainHostsDbAdapter.findItemBySshConfigId(config.idInDatabase)?.let { chain: ChainHostsDBModel ->
            chain.isShared = true
            dependencies.chainHostApiAdapter.putItem(chain)
        }
        val personalLink = dependencies.sshConfigIdentityDbAdapter.findItemBySshConfigId(config.idInDatabase)
        // When the config has no identity id and there is no personal link, there are no
        // credentials to handle, so the step ends after the proxy and chain.
        val identityId = config.identityId ?: personalLink?.identityId ?: return
        val sharedLink = dependencies.sharedSshConfigIdentityDbAdapter.findItemBySshConfigId(config.idInDatabase)
        // With credentials, a config with a personal link and no shared link ends with the
        // identity shared, a new shared link and the personal link deleted. Without credentials
        // the reverse holds: at most one personal link, and no shared link.
        if (withCredentials) {
            shareIdentity(identityId)
            if (sharedLink == null) {
                // The new link is marked shared before it is posted, so it is synced as team
                // content.
                dependencies.sharedSshConfigIdentityApiAdapter.postItem(SharedSshConfigIdentityDBModel(config.idInDatabase, identityId).apply { isShared = true })
            }
            personalLink?.let { dependencies.sshConfigIdentityApiAdapter.deleteItem(it) }
        } else {
            if (personalLink == null) {
                dependencies.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(config.idInDatabase, identityId))
            }
            sharedLink?.let { dependencies.sharedSshConfigIdentityApiAdapter.deleteItem(it) }
        }
    }

    // Mirrors shareSshConfig for telnet settings, which have no proxy or host chain.
    private fun shareTelnetConfig(configId: Long?, shared: Boolean, withCredentials: Boolean) {
        val config = configId?.let { dependencies.telnetConfigDbAdapter.getItemByLocalId(it) } ?: return
        config.isShared = shared
        dependencies.telnetConfigApiAdapter.putItem(config)
        if (!shared) {
            return
        }
        val personalLink = dependencies.telnetConfigIdentityDbAdapter.findItemByTelnetConfigId(config.idInDatabase)
        // Uses the config's own identity id first, then the personal link's; with neither, only
        // the config's flag is stored.
        val identityId = config.identityId ?: personalLink?.identityId ?: return
        val sharedLink = dependencies.sharedTelnetConfigIdentityDbAdapter.findItemByTelnetConfigId(config.idInDatabase)
        if (withCredentials) {
            shareIdentity(identityId)
            if (sharedLink == null) {
                dependencies.sharedTelnetConfigIdentityApiAdapter.postItem(SharedTelnetConfigIdentityDBModel(config.idInDatabase, identityId).apply { isShared = true })
            }
            personalLink?.let { dependencies.telnetConfigIdentityApiAdapter.deleteItem(it) }
        } else {
            if (personalLink == null) {
                dependencies.telnetConfigIdentityApiAdapter.postItem(TelnetConfigIdentityDBModel(config.idInDatabase, identityId))
            }
            sharedLink?.let { dependencies.sharedTelnetConfigIdentityApiAdapter.deleteItem(it) }
        }
    }

    // An identity that is not found is skipped quietly. Otherwise the identity is shared, and its
    // SSH key too when it has one that is found.
    private fun shareIdentity(identityId: Long) {
        val identity = dependencies.identityDbAdapter.getItemByLocalId(identityId) ?: return
        identity.isShared = true
        dependencies.identityApiAdapter.putItem(identity)
        identity.sshKeyId?.let { dependencies.sshKeyDbAdapter.getItemByLocalId(it) }?.let {
            it.isShared = true
            dependencies.sshKeyApiAdapter.putItem(it)
        }
    }

    /**
     * Takes every shared group, host, setting and credential back into this user's own vault.
     */
    fun unshareEverything() {
        // Only groups that are not deleted and are still flagged shared are visited. The group's
        // flag is cleared and stored before its configs are handled.
        for (group in dependencies.groupDbAdapter.getItemListWhichNotDeleted().filter { it.isShared }) {
            group.isShared = false
            dependencies.groupApiAdapter.putItem(group)
            // This runs before the configs are unshared, so the config's shared identity link is
            // turned into a personal one and the config keeps its identity.
            unshareConfigCredentials(group.sshConfigId, group.telnetConfigId)
            shareSshConfig(group.sshConfigId, false, false)
            shareTelnetConfig(group.telnetConfigId, false, false)
        }
        // Shared hosts are visited separately from groups, including hosts inside the groups
        // unshared above.
        for (host in getHostDbManager().getItemListWhichNotDeleted().filter { it.isShared }) {
            unshareConfigCredentials(host.sshConfigId, host.telnetConfigId)
            shareHost(host, false, false)
        }
        // Runs after the config loops, so identities and keys still flagged shared, whether or not
        // any config links to them, are taken back as well.
        for (identity in dependencies.identityDbAdapter.getItemListWhichNotDeleted().filter { it.isShared }) {
            identity.isShared = false
            dependencies.identityApiAdapter.putItem(identity)
            identity.sshKeyId?.let { dependencies.sshKeyDbAdapter.getItemByLocalId(it) }?.let {
                it.isShared = false
                dependencies.sshKeyApiAdapter.putItem(it)
            }
        }
    }

    // Undoes what shareSshConfig and shareTelnetConfig add around a config: the proxy and host
    // chain lose their shared flag, and each shared identity link is swapped for a personal one.
    private fun unshareConfigCredentials(sshConfigId: Long?, telnetConfigId: Long?) {
        sshConfigId?.let { dependencies.sshConfigDbAdapter.getItemByLocalId(it) }?.let { config ->
            config.proxyId?.let { dependencies.proxyDbAdapter.getItemByLocalId(it) }?.let {
                it.isShared = false
                dependencies.proxyApiAdapter.putItem(it)
            }
            dependencies.chainHostsDbAdapter.findItemBySshConfigId(config.idInDatabase)?.let { chain: ChainHostsDBModel ->
                chain.isShared = false
                dependencies.chainHostApiAdapter.putItem(chain)
            }
            dependencies.sharedSshConfigIdentityDbAdapter.findItemBySshConfigId(config.idInDatabase)?.let {
                // A personal link is posted only when none exists, so the config ends with exactly
                // one personal link to the same identity.
                if (dependencies.sshConfigIdentityDbAdapter.findItemBySshConfigId(config.idInDatabase) == null) {
                    dependencies.sshConfigIdentityApiAdapter.postItem(SshConfigIdentityDBModel(config.idInDatabase, it.getIdentityId()))
                }
                dependencies.sharedSshConfigIdentityApiAdapter.deleteItem(it)
            }
        }
        // The telnet id is used directly for the link lookups without loading the config, since
        // telnet settings have no proxy or chain to clear.
        telnetConfigId?.let { id ->
            dependencies.sharedTelnetConfigIdentityDbAdapter.findItemByTelnetConfigId(id)?.let {
                if (dependencies.telnetConfigIdentityDbAdapter.findItemByTelnetConfigId(id) == null) {
                    dependencies.telnetConfigIdentityApiAdapter.postItem(TelnetConfigIdentityDBModel(id, it.getIdentityId()))
                }
                dependencies.sharedTelnetConfigIdentityApiAdapter.deleteItem(it)
            }
        }
    }

    /**
     * Forgets the content of the group shared last.
     */
    fun refresh() {
        // Same clearing as the start of startSharing, for callers that hold the model from
        // getSelectedShareModel.
        selectedShareModel.clear()
    }
}
