/*
 * Which kind of session a connection opens: SSH, Telnet, a local session on the device, or a
 * serial line.
 */
package com.server.auditor.ssh.client.models.connections;

public enum ConnectionType {
    ssh, telnet, local, serial
}
