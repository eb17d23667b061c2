// Stands in for the maker's libtermius port-forwarding session: one rule run over its host's SSH connection (sshj), local or remote.
package com.crystalnix.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.Parameters;
import net.schmizz.sshj.connection.channel.forwarded.RemotePortForwarder;
import net.schmizz.sshj.connection.channel.forwarded.SocketForwardingConnectListener;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * Signs in to the rule's host as its terminal session does (the identity's key and/or password), then
 * forwards: a local rule listens on the bound address (127.0.0.1 when none) and local port of this
 * device and connects each client through the server to the destination host and remote port; a
 * remote rule has the server listen on the bound address and remote port and connects each client to
 * the destination host and local port as this device sees it. It runs until it is closed or the
 * connection ends.
 */
public final class PortForwardingSession {

    private final int id;
    private final Host host;
    private final RuleDBModel rule;
    private final Runnable onStateChanged;

    private volatile TerminalSession.State state = TerminalSession.State.connecting;
    private volatile Exception error;
    private boolean closed;
    private SSHClient ssh;
    private ServerSocket listener;

    PortForwardingSession(int id, Host host, RuleDBModel rule, Runnable onStateChanged) {
        this.id = id;
        this.host = host;
        this.rule = rule;
        this.onStateChanged = onStateChanged;
    }

    public int getId() {
        return id;
    }

    public RuleDBModel getRule() {
        return rule;
    }

    public TerminalSession.State getState() {
        return state;
    }

    /**
     * Why the session failed; null unless the state is failed.
     */
    public Exception getError() {
        return error;
    }

    void start() {
        Thread worker = new Thread(this::run, "port-forwarding-" + id);
        worker.setDaemon(true);
        worker.start();
    }

    private void run() {
        try {
            forward();
            setState(TerminalSession.State.disconnected);
        } catch (Exception e) {
            synchronized (this) {
                if (!closed) {
                    error = e;
                }
            }
            setState(error != null ? TerminalSession.State.failed : TerminalSession.State.disconnected);
        } finally {
            close();
        }
    }

    private void forward() throws IOException {
        SshProperties properties = host.getSafeSshProperties();
        Identity identity = properties.getIdentity();
        SSHClient client = new SSHClient();
        if (!opened(client, null)) {
            return;
        }
        client.addHostKeyVerifier(new KnownHostsVerifier());
        client.setConnectTimeout(TerminalSession.CONNECT_TIMEOUT_MS);
        client.connect(host.getHost(), properties.getPort() != null && properties.getPort() > 0
                ? properties.getPort() : TerminalSession.DEFAULT_SSH_PORT);
        client.auth(identity == null || identity.getUsername() == null ? "" : identity.getUsername(),
                TerminalSession.keyAndPasswordMethods(client, identity == null ? null : identity.getSshKey(),
                        identity == null ? null : identity.getPassword()));
        String boundAddress = rule.getBoundAddress() == null || rule.getBoundAddress().isEmpty()
                ? "127.0.0.1" : rule.getBoundAddress();
        if ("R".equals(rule.getType())) {
            client.getRemotePortForwarder().bind(new RemotePortForwarder.Forward(boundAddress, rule.getRemotePort()),
                    new SocketForwardingConnectListener(new InetSocketAddress(rule.getHost(), rule.getLocalPort())));
            setState(TerminalSession.State.connected);
            client.getTransport().join();
            return;
        }
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(boundAddress, rule.getLocalPort()));
        if (!opened(client, socket)) {
            socket.close();
            return;
        }
        setState(TerminalSession.State.connected);
        client.newLocalPortForwarder(new Parameters(boundAddress, rule.getLocalPort(), rule.getHost(),
                rule.getRemotePort()), socket).listen();
    }

    /**
     * Keeps the connection and listening socket for close(); false when the session was closed first.
     */
    private synchronized boolean opened(SSHClient client, ServerSocket socket) {
        if (closed) {
            return false;
        }
        ssh = client;
        listener = socket;
        return true;
    }

    private void setState(TerminalSession.State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        onStateChanged.run();
    }

    /**
     * Stops listening at once (the local port is free when this returns) and ends the connection on
     * its own thread, as it talks to the server.
     */
    void close() {
        SSHClient client;
        synchronized (this) {
            closed = true;
            closeQuietly(listener);
            listener = null;
            client = ssh;
            ssh = null;
        }
        if (client != null) {
            Thread closer = new Thread(() -> closeQuietly(client), "port-forwarding-close-" + id);
            closer.setDaemon(true);
            closer.start();
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // the connection is gone either way
        }
    }
}
