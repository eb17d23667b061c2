package com.server.auditor.ssh.client.utils

import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyFullData

/**
 * Whether a key of a bulk answer is needed while identities are not synced: an identity that
 * uses it is shared with the team or used by a proxy command of the same answer.
 */
object SshKeyUsageChecker {

    fun isSshKeyUsed(key: SshKeyFullData, proxies: List<ProxyFullData>, identities: List<IdentityFullData>): Boolean {
        return identities.any { identity ->
            identity.sshKeyId?.id == key.id &&
                (identity.shared == true || proxies.any { it.identityId?.id == identity.id })
        }
    }
}
