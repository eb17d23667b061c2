package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.models.Host

/**
 * A host row of a list of groups and hosts.
 */
open class HostItem(val host: Host) : GroupListItem(TYPE_HOST)
