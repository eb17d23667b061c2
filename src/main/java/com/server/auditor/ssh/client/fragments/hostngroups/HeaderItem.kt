package com.server.auditor.ssh.client.fragments.hostngroups

/**
 * A section title row ("Groups", "Hosts").
 */
class HeaderItem(val title: String) : GroupListItem(TYPE_HEADER)
