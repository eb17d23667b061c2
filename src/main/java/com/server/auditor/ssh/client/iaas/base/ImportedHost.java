/*
 * Holds one host found at a cloud provider in final fields; the provider forms build it in
 * convertToImportedHosts and the import result screen reads it.
 */
package com.server.auditor.ssh.client.iaas.base;

import java.util.List;

/**
 * A host found at a cloud provider: its label, address, extra details and zone.
 */
public class ImportedHost {

    private final String label;
    private final String host;
    private final List<String> info;
    private final String zone;

    public ImportedHost(String label, String host, List<String> info, String zone) {
        this.label = label;
        this.host = host;
        this.info = info;
        this.zone = zone;
    }

    public String getLabel() {
        return label;
    }

    public String getHost() {
        return host;
    }

    public List<String> getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return label + " (" + host + ")";
    }
}
