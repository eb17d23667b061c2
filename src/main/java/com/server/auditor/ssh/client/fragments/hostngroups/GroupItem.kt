package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.database.models.GroupDBModel

/**
 * A group row of the hosts list (a row hosts can be dropped on).
 */
class GroupItem(group: GroupDBModel) : BaseGroupItem(group)
