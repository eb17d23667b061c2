package com.server.auditor.ssh.client.models.properties;

/**
 * What a connection of any type is opened with; a local session names the path it starts in.
 */
public class ConnectionProperties {

    private String localPath;

    public String getLocalPath() {
        return localPath;
    }
}
