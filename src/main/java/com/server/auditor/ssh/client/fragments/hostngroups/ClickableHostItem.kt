package com.server.auditor.ssh.client.fragments.hostngroups

import com.server.auditor.ssh.client.models.Host

/**
 * A host row that only reports taps (no selection).
 */
class ClickableHostItem(host: Host) : HostItem(host)
