package com.server.auditor.ssh.client.fragments.hostngroups

/**
 * A row of a list of groups and hosts; the view type tells the adapters which row it is.
 */
abstract class GroupListItem(val viewType: Int) {
    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_GROUP = 1
        const val TYPE_HOST = 2
        const val TYPE_PLAIN = 3
    }
}
