package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.database.models.IdentityDBModel
import com.server.auditor.ssh.client.database.models.ProxyDBModel
import com.server.auditor.ssh.client.database.models.SharedTelnetConfigIdentityDBModel
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import com.server.auditor.ssh.client.database.models.TagHostDBModel
import com.server.auditor.ssh.client.database.models.credentialssharing.SharedSshConfigIdentityDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SharingHelper {
    private class SharedSshIdentityFilter(private val identityId: Long) : Function1<SharedSshConfigIdentityDBModel, Boolean> {
        override fun invoke(it: SharedSshConfigIdentityDBModel): Boolean = it.getIdentityId() == identityId && it.isShared()
    }

    private class SharedTelnetIdentityFilter(private val identityId: Long) : Function1<SharedTelnetConfigIdentityDBModel, Boolean> {
        override fun invoke(it: SharedTelnetConfigIdentityDBModel): Boolean = it.getIdentityId() == identityId && it.isShared()
    }

    private class ProxyIdentityIdFilter(private val identityId: Long) : Function1<ProxyDBModel, Boolean> {
        /**
         * The null check comes first because a proxy may have no identity id, and such a proxy
         * never matches.
         */
        override fun invoke(it: ProxyDBModel): Boolean = it.getIdentityId() != null && it.getIdentityId() == identityId && it.isShared()
    }

    // Matches a shared identity that no shared proxy refers to.
    private class UnlinkedSharedIdentityFilter(private val shareModel: ShareModel) : Function1<IdentityDBModel, Boolean> {

        override fun invoke(identity: IdentityDBModel): Boolean {
            // An identity passes only if it is shared and no shared proxy in shareModel points at
            // its database id.
            return identity.isShared() && filterBy(shareModel.getProxies()) { proxy ->
                proxy.getIdentityId() == identity.getIdInDatabase() && proxy.isShared
            }.isEmpty()
        }

    }

    private class TagHostSharedFilter(private val tagId: Long) : Function1<TagHostDBModel, Boolean> {
        override fun invoke(it: TagHostDBModel): Boolean = it.getTagId().equals(tagId) && it.isShared()
    }

    private class GroupConfigIdFilter(private val sshConfigId: Long, private val telnetConfigId: Long) : Function1<GroupDBModel, Boolean> {
        /**
         * Both config ids must match; a group whose SSH id matches but whose Telnet id differs is
         * rejected.
         */
        override fun invoke(group: GroupDBModel): Boolean = group.getSshConfigId() == sshConfigId && group.getTelnetConfigId() == telnetConfigId
    }

    private class HostConfigIdFilter(private val sshConfigId: Long, private val telnetConfigId: Long) : Function1<HostDBModel, Boolean> {
        override fun invoke(host: HostDBModel): Boolean = host.getSshConfigId() == sshConfigId && host.getTelnetConfigId() == telnetConfigId
    }

    private class TagHostSharedMatcher(private val tagId: Long) : Function1<TagHostDBModel, Boolean> {
        override fun invoke(it: TagHostDBModel): Boolean = it.getTagId().equals(tagId) && it.isShared()
    }

    private class SshIdentityIdFilter(private val identityId: Long) : Function1<SharedSshConfigIdentityDBModel, Boolean> {
        /**
         * Unlike SharedSshIdentityFilter, this matches on identity id alone, whatever the shared
         * flag.
         */
        override fun invoke(sshConfigIdentity: SharedSshConfigIdentityDBModel): Boolean = sshConfigIdentity.getIdentityId().equals(identityId)
    }

    private class TelnetIdentityIdFilter(private val identityId: Long) : Function1<SharedTelnetConfigIdentityDBModel, Boolean> {
        override fun invoke(telnetConfigIdentity: SharedTelnetConfigIdentityDBModel): Boolean = telnetConfigIdentity.getIdentityId().equals(identityId)
    }

    private class ProxyIdentityIdMatcher(private val identityId: Long) : Function1<ProxyDBModel, Boolean> {
        override fun invoke(it: ProxyDBModel): Boolean = it.getIdentityId() != null && it.getIdentityId() == identityId && it.isShared()
    }

    private class SharedKeyIdentityFilter(private val identities: List<IdentityDBModel>, private val helper: SharingHelper, private val key: SshKeyDBModel) : Function1<IdentityDBModel, Boolean> {
        /**
         * The identity must be in the given list and must also pass isSharedKeyForIdentity for
         * this key.
         */
        override fun invoke(identity: IdentityDBModel): Boolean = identities.contains(identity) && helper.isSharedKeyForIdentity(identity, key.getIdInDatabase())
    }

    // Errors are reported to the callback on the main thread.
    private suspend fun moveHostsToGroupCoroutine(hostIds: Array<Long>, group: GroupDBModel, isUpdate: Boolean, errorCallback: SharingErrorCallback) {
        try {
            val hosts = ArrayList<HostDBModel>(hostIds.size)
            for (id in hostIds) {
                // The cast throws if the lookup returns null or a non-host item; the catch below
                // turns that into an error callback.
                hosts.add(getHostDbManager().getItemByLocalId(id) as HostDBModel)
            }

            // Every id is loaded before any host is changed, so a failed lookup stops the move
            // before anything is written.
            for (host in hosts) {
                host.setGroupId(group.getIdInDatabase())
                getHostDbProvider().putItem(host)
            }

            // Runs only once every host has been saved with the new group id.
            onGroupHostsUpdated(group, isUpdate, errorCallback)
        } catch (e: Exception) {
            // Falls back to the generic sharing error text when the exception carries no message.
            withContext(Dispatchers.Main, { errorCallback.onError(e.message ?: TermiusApplication.getTermiusAppContext().getString(R.string.unknown_error_happened_while_sharing)) })
        }
    }
}
