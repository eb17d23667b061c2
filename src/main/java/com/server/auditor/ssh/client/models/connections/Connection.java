package com.server.auditor.ssh.client.models.connections;

/**
 * What a session is opened to: an id (the host's local id when it is stored), a display alias and
 * the address.
 */
public abstract class Connection {

    protected Long id;
    protected String alias;
    protected String host;

    protected Connection(Long id, String alias, String host) {
        this.id = id;
        this.alias = alias;
        this.host = host;
    }

    public Long getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getHost() {
        return host;
    }

    public abstract ConnectionType getType();

    public abstract HostType getHostType();
}
