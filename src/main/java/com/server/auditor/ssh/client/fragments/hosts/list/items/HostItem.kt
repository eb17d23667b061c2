package com.server.auditor.ssh.client.fragments.hosts.list.items

import com.server.auditor.ssh.client.models.Host

/**
 * A host as a card row shows it.
 */
class HostItem(val host: Host) {

    /**
     * The alias, or the address when the host has none; the argument is not used.
     */
    fun getTitle(unused: Any?): String = host.headerText

    fun getSubtitle(): String = host.host
}
