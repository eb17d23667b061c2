// Stands in for the maker's libtermius session object: one terminal session that opens an SSH shell (sshj) to the host on a background thread and keeps what the server prints.
package com.crystalnix.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.method.AuthMethod;
import net.schmizz.sshj.userauth.method.AuthPassword;
import net.schmizz.sshj.userauth.method.AuthPublickey;
import net.schmizz.sshj.userauth.password.PasswordUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class TerminalSession {

    public static final int DEFAULT_SSH_PORT = 22;

    private static final int CONNECT_TIMEOUT_MS = 15000;

    /**
     * Where the session stands: connecting until the shell opens, connected while it runs,
     * failed (see getError) when it could not connect or sign in, disconnected once closed.
     */
    public enum State {
        connecting,
        connected,
        failed,
        disconnected
    }

    private final int id;
    private final Connection connection;
    private final String host;
    private final String username;
    private final int port;
    private final String password;
    private final SshKeyDBModel sshKey;
    private final StringBuilder output = new StringBuilder();
    private final Runnable onStateChanged;

    private volatile State state = State.connecting;
    private volatile Exception error;
    private volatile boolean closed;
    private SSHClient client;

    TerminalSession(int id, Connection connection, String host, String username, int port,
                    String password, SshKeyDBModel sshKey, Runnable onStateChanged) {
        this.id = id;
        this.connection = connection;
        this.host = host;
        this.username = username;
        this.port = port;
        this.password = password;
        this.sshKey = sshKey;
        this.onStateChanged = onStateChanged;
    }

    public int getId() {
        return id;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getHost() {
        return host;
    }

    public String getUsername() {
        return username;
    }

    public int getPort() {
        return port;
    }

    public boolean isConnected() {
        return getState() == State.connected;
    }

    public State getState() {
        return state;
    }

    /**
     * Why the session failed; null unless the state is failed.
     */
    public Exception getError() {
        return error;
    }

    /**
     * The text the server has printed so far.
     */
    public String getOutput() {
        synchronized (output) {
            return output.toString();
        }
    }

    /**
     * Connects on a background thread. Only SSH connects; a telnet session fails at once.
     */
    void start() {
        if (connection.getType() == ConnectionType.telnet) {
            fail(new UnsupportedOperationException("telnet sessions do not connect"));
            return;
        }
        Thread worker = new Thread(this::run, "ssh-session-" + id);
        worker.setDaemon(true);
        worker.start();
    }

    private void run() {
        SSHClient ssh = new SSHClient();
        synchronized (this) {
            if (closed) {
                setState(State.disconnected);
                return;
            }
            client = ssh;
        }
        try {
            ssh.addHostKeyVerifier(new KnownHostsVerifier());
            ssh.setConnectTimeout(CONNECT_TIMEOUT_MS);
            ssh.connect(host, port);
            ssh.auth(username, authMethods(ssh));
            Session session = ssh.startSession();
            session.allocateDefaultPTY();
            Session.Shell shell = session.startShell();
            setState(State.connected);
            readOutput(shell.getInputStream());
            setState(State.disconnected);
        } catch (Exception e) {
            if (closed) {
                setState(State.disconnected);
            } else {
                fail(e);
            }
        } finally {
            closeQuietly(ssh);
        }
    }

    private List<AuthMethod> authMethods(SSHClient ssh) throws IOException {
        List<AuthMethod> methods = new ArrayList<>();
        if (sshKey != null && sshKey.getPrivateKey() != null) {
            String passphrase = sshKey.getPassphrase();
            KeyProvider keys = ssh.loadKeys(sshKey.getPrivateKey(), sshKey.getPublicKey(),
                    passphrase == null || passphrase.isEmpty() ? null : PasswordUtils.createOneOff(passphrase.toCharArray()));
            methods.add(new AuthPublickey(keys));
        }
        if (password != null) {
            methods.add(new AuthPassword(PasswordUtils.createOneOff(password.toCharArray())));
        }
        return methods;
    }

    private void readOutput(InputStream in) throws IOException {
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        char[] buffer = new char[4096];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            synchronized (output) {
                output.append(buffer, 0, read);
            }
        }
    }

    private void fail(Exception e) {
        error = e;
        setState(State.failed);
    }

    private void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        onStateChanged.run();
    }

    /**
     * Closes the connection (on its own thread, as it talks to the server).
     */
    void close() {
        SSHClient ssh;
        synchronized (this) {
            closed = true;
            ssh = client;
        }
        if (ssh != null) {
            Thread closer = new Thread(() -> closeQuietly(ssh), "ssh-close-" + id);
            closer.setDaemon(true);
            closer.start();
        }
    }

    private static void closeQuietly(SSHClient ssh) {
        try {
            ssh.close();
        } catch (IOException ignored) {
            // the connection is gone either way
        }
    }
}
