package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.GroupDBModel

/**
 * A group row: the group with its title, shared flag and nested host count.
 */
open class BaseGroupItem(val group: GroupDBModel) : GroupListItem(TYPE_GROUP) {
    val groupItem: GroupDBModel
        get() = group
}
