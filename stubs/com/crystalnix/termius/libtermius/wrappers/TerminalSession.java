// Stands in for the maker's libtermius session object: one terminal session that connects on a background thread (an SSH shell through sshj, telnet through commons-net, a serial line through a plain stand-in device), keeps what the other end prints and sends what the user types; opened as a file session, an SFTP client over the same SSH sign-in.
package com.crystalnix.termius.libtermius.wrappers;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SerialProperties;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.sftp.SFTPClient;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.method.AuthKeyboardInteractive;
import net.schmizz.sshj.userauth.method.AuthMethod;
import net.schmizz.sshj.userauth.method.AuthPassword;
import net.schmizz.sshj.userauth.method.AuthPublickey;
import net.schmizz.sshj.userauth.method.ChallengeResponseProvider;
import net.schmizz.sshj.userauth.password.PasswordUtils;
import net.schmizz.sshj.userauth.password.Resource;

import org.apache.commons.net.telnet.TelnetClient;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import terminal.library.core.scheme.ColorSchemes;

public final class TerminalSession extends terminal.library.core.session.TerminalSession {

    public static final int DEFAULT_SSH_PORT = 22;

    static final int CONNECT_TIMEOUT_MS = 15000;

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
    private final Context context;
    private final Connection connection;
    private final String host;
    private final String username;
    private final int port;
    private final String password;
    private final SshKeyDBModel sshKey;
    private final StringBuilder output = new StringBuilder();
    private final Runnable onStateChanged;
    private final ExecutorService writer;
    private final CountDownLatch closedLatch = new CountDownLatch(1);

    private volatile State state = State.connecting;
    private volatile Exception error;
    private volatile boolean closed;
    private volatile OutputStream input;
    private Closeable transport;

    TerminalSession(int id, Context context, Connection connection, String host, String username, int port,
                    String password, SshKeyDBModel sshKey, Runnable onStateChanged) {
        this.id = id;
        this.context = context;
        this.connection = connection;
        this.host = host;
        this.username = username;
        this.port = port;
        this.password = password;
        this.sshKey = sshKey;
        this.onStateChanged = onStateChanged;
        this.writer = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "session-input-" + id);
            thread.setDaemon(true);
            return thread;
        });
        getTerminal().setColorScheme(ColorSchemes.getScheme(connection.getColorScheme()));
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
     * The text the other end has printed so far.
     */
    public String getOutput() {
        synchronized (output) {
            return output.toString();
        }
    }

    /**
     * Sends the typed text (UTF-8) to the other end, in order, on the session's own thread; text
     * typed before the session is connected or after it closed is dropped.
     */
    @Override
    public void write(String text) {
        OutputStream in = input;
        if (in == null || state != State.connected) {
            return;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writer.execute(() -> {
            try {
                in.write(bytes);
                in.flush();
            } catch (IOException e) {
                // the connection is gone; its reader reports the end
            }
        });
    }

    /**
     * Connects on a background thread, by the connection's type: telnet, serial, else SSH.
     */
    void start() {
        Thread worker = new Thread(this::run, "session-" + id);
        worker.setDaemon(true);
        worker.start();
    }

    private void run() {
        try {
            if (connection.getType() == ConnectionType.telnet) {
                runTelnet();
            } else if (connection.getType() == ConnectionType.serial) {
                runSerial();
            } else {
                runSsh();
            }
            setState(State.disconnected);
        } catch (Exception e) {
            if (closed) {
                setState(State.disconnected);
            } else {
                getTerminal().append("\r\n" + (e.getMessage() != null ? e.getMessage() : e.toString()) + "\r\n");
                fail(e);
            }
        } finally {
            closeTransport();
        }
    }

    private void runSsh() throws IOException {
        SSHClient ssh = new SSHClient();
        if (!opened(ssh)) {
            return;
        }
        signIn(ssh);
        Session session = ssh.startSession();
        session.allocateDefaultPTY();
        Session.Shell shell = session.startShell();
        input = shell.getOutputStream();
        setState(State.connected);
        readOutput(shell.getInputStream());
    }

    private void signIn(SSHClient ssh) throws IOException {
        ssh.addHostKeyVerifier(new KnownHostsVerifier());
        ssh.setConnectTimeout(CONNECT_TIMEOUT_MS);
        ssh.connect(host, port);
        ssh.auth(username, authMethods(ssh));
    }

    /**
     * Opens the session as a file session on the caller's thread: it connects and signs in as the
     * shell does, then starts the server's SFTP subsystem; a failure leaves the session failed.
     */
    public SFTPClient openSftp() throws IOException {
        SSHClient ssh = new SSHClient();
        if (!opened(ssh)) {
            throw new IOException("The session is closed");
        }
        try {
            signIn(ssh);
            SFTPClient sftp = ssh.newSFTPClient();
            setState(State.connected);
            return sftp;
        } catch (IOException e) {
            fail(e);
            closeTransport();
            throw e;
        }
    }

    private void runTelnet() throws IOException {
        TelnetClient telnet = new TelnetClient();
        if (!opened(telnet::disconnect)) {
            return;
        }
        telnet.setConnectTimeout(CONNECT_TIMEOUT_MS);
        telnet.connect(host, port);
        input = telnet.getOutputStream();
        setState(State.connected);
        readOutput(telnet.getInputStream());
    }

    /**
     * The serial line is a plain stand-in for a USB serial device: it opens when the app has the
     * permission for the USB device, reports its settings, and sends back what is typed, as a
     * loopback plug does.
     */
    private void runSerial() throws IOException, InterruptedException {
        SerialProperties properties = connection instanceof Host ? ((Host) connection).getSerialProperties() : null;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDeviceConnection line = properties == null || properties.getDevice() == null
                || !usbManager.hasPermission(properties.getDevice()) ? null : usbManager.openDevice(properties.getDevice());
        if (line == null) {
            throw new IOException("The serial device could not be opened");
        }
        if (!opened(line::close)) {
            return;
        }
        input = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] bytes, int offset, int length) {
                received(new String(bytes, offset, length, StandardCharsets.UTF_8));
            }
        };
        setState(State.connected);
        received(String.format(Locale.ROOT, "%s: %d baud, %d data bits, parity %d, %d stop bits, flow control %d\r\n",
                connection.getAlias(), properties.getBaudRate(), properties.getDataBits(), properties.getParity(),
                properties.getStopBits(), properties.getFlowControl()));
        closedLatch.await();
    }

    /**
     * Keeps the transport for close(); false (and nothing kept) when the session was closed first.
     */
    private synchronized boolean opened(Closeable transport) {
        if (closed) {
            return false;
        }
        this.transport = transport;
        return true;
    }

    private List<AuthMethod> authMethods(SSHClient ssh) throws IOException {
        List<AuthMethod> methods = keyAndPasswordMethods(ssh, sshKey, password);
        methods.add(new AuthKeyboardInteractive(new AskTheUser()));
        return methods;
    }

    /**
     * Signing in with the key (when it has a private part) and then the password (when there is one).
     */
    static List<AuthMethod> keyAndPasswordMethods(SSHClient ssh, SshKeyDBModel sshKey, String password) throws IOException {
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

    /**
     * The server's keyboard-interactive questions go to the prompt screen, one at a time, and its
     * answers go back to the server; a hidden question for the password takes the stored one when
     * there is one.
     */
    private final class AskTheUser implements ChallengeResponseProvider {
        private String instruction = "";

        @Override
        public List<String> getSubmethods() {
            return Collections.emptyList();
        }

        @Override
        public void init(Resource resource, String name, String instruction) {
            this.instruction = name == null || name.isEmpty() ? instruction : name + "\n" + instruction;
        }

        @Override
        public char[] getResponse(String prompt, boolean echo) {
            if (password != null && !echo && prompt.toLowerCase(Locale.ROOT).contains("password")) {
                return password.toCharArray();
            }
            String answer = KeyboardInteractiveRequestActivity.ask(context, id, instruction, prompt, echo);
            return answer == null ? new char[0] : answer.toCharArray();
        }

        @Override
        public boolean shouldRetry() {
            return false;
        }
    }

    private void readOutput(InputStream in) throws IOException {
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        char[] buffer = new char[4096];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            received(new String(buffer, 0, read));
        }
    }

    private void received(String text) {
        synchronized (output) {
            output.append(text);
        }
        getTerminal().append(text);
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
     * Closes the connection (on its own thread, as it talks to the other end).
     */
    void close() {
        synchronized (this) {
            closed = true;
        }
        closedLatch.countDown();
        Thread closer = new Thread(this::closeTransport, "session-close-" + id);
        closer.setDaemon(true);
        closer.start();
    }

    private void closeTransport() {
        Closeable toClose;
        synchronized (this) {
            toClose = transport;
            transport = null;
        }
        writer.shutdown();
        if (toClose != null) {
            try {
                toClose.close();
            } catch (IOException ignored) {
                // the connection is gone either way
            }
        }
    }
}
