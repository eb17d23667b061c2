package com.server.auditor.ssh.client.fragments.hosts.permissions.items;

/**
 * One permission a host's screen asks about.
 */
public class PermissionItem {
}
