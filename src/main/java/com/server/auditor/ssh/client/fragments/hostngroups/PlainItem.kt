package com.server.auditor.ssh.client.fragments.hostngroups

/**
 * A row with one line of text that only reports taps (the way up to the parent group).
 */
class PlainItem(val title: String) : GroupListItem(TYPE_PLAIN)
