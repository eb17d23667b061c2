package com.server.auditor.ssh.client.models.properties;

/**
 * What a connection to a remote host is opened with: port (null means the protocol's default),
 * user name, password and the proxy it goes through.
 */
public class ConnectionRemoteProperties extends ConnectionProperties {

    private final Integer port;
    private final int defaultPort;
    private final String user;
    private final String password;
    private final String proxy;

    public ConnectionRemoteProperties(Integer port, int defaultPort, String user, String password, String proxy) {
        this.port = port;
        this.defaultPort = defaultPort;
        this.user = user;
        this.password = password;
        this.proxy = proxy;
    }

    public int getPortOrDefaultValue() {
        return port != null ? port : defaultPort;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getProxy() {
        return proxy;
    }
}
