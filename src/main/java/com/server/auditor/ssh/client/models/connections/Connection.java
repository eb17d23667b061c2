package com.server.auditor.ssh.client.models.connections;

/**
 * What a session is opened to: an id (the host's local id when it is stored), a display alias and
 * the address.
 */
public abstract class Connection {

    protected Long id;
    protected String alias;
    protected String host;
    protected String colorScheme;
    protected String uuid;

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

    /**
     * The name of the terminal colour scheme the session shows; null for the default one.
     */
    public String getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(String colorScheme) {
        this.colorScheme = colorScheme;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    /**
     * A copy to open a second session with: the same address, settings and colour scheme.
     */
    public abstract Connection cloneConnection();

    public abstract ConnectionType getType();

    public abstract HostType getHostType();
}
