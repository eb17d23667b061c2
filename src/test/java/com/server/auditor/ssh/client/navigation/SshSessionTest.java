package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalSession;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.fragments.history.ConnectionStatus;

import net.schmizz.sshj.common.DisconnectReason;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.userauth.UserAuthException;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class SshSessionTest {

    private static final String GREETING = "Welcome to the test shell";

    private SshServer server;
    private KeyPair hostKey;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
        hostKey = ecKey();
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        server.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        server.setShellFactory(channel -> new GreetingShell());
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        SessionManager.getInstance().disconnectAllTerminalSessions();
        server.stop(true);
    }

    @Test
    public void sshDeepLinkConnectsWithThePasswordAndRemembersTheHostKey() throws Exception {
        TerminalSession session = openLink("secret");
        waitFor(session, TerminalSession.State.connected);
        long deadline = System.currentTimeMillis() + 5000;
        while (!session.getOutput().contains(GREETING) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(session.getOutput(), session.getOutput().contains(GREETING));
        assertEquals(ConnectionStatus.connected,
                SessionManager.getInstance().getActiveConnection(session.getId()).getConnectionStatus());

        List<KnownHostsDBModel> known = AppDependencies.getInstance().getKnownHostsDbAdapter().getItemListWhichNotDeleted();
        assertEquals(1, known.size());
        assertEquals("[127.0.0.1]:" + server.getPort(), known.get(0).getHostname());
        assertEquals(PublicKeyEntry.toString(hostKey.getPublic()), known.get(0).getPublicKey());

        SessionManager.getInstance().disconnectTerminalSession(session.getId());
        waitFor(session, TerminalSession.State.disconnected);

        TerminalSession wrongPassword = openLink("wrong");
        waitFor(wrongPassword, TerminalSession.State.failed);
        assertTrue(String.valueOf(wrongPassword.getError()), wrongPassword.getError() instanceof UserAuthException);
        assertEquals(ConnectionStatus.disconnected,
                SessionManager.getInstance().getActiveConnection(wrongPassword.getId()).getConnectionStatus());

        KnownHostsDBModel changed = known.get(0);
        changed.setPublicKey(PublicKeyEntry.toString(ecKey().getPublic()));
        AppDependencies.getInstance().getKnownHostsDbAdapter().editByLocalId((int) changed.getIdInDatabase(), changed);
        TerminalSession changedKey = openLink("secret");
        waitFor(changedKey, TerminalSession.State.failed);
        assertEquals(DisconnectReason.HOST_KEY_NOT_VERIFIABLE, ((TransportException) changedKey.getError()).getDisconnectReason());
    }

    private static KeyPair ecKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    private TerminalSession openLink(String password) {
        List<Integer> before = SessionManager.getInstance().getTerminalSessionIds();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ssh://user@127.0.0.1:" + server.getPort()))
                .putExtra("com.serverauditor.password", password);
        Robolectric.buildActivity(SshNavigationDrawerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (Integer id : SessionManager.getInstance().getTerminalSessionIds()) {
            if (!before.contains(id)) {
                return SessionManager.getInstance().getTerminalSession(id);
            }
        }
        throw new AssertionError("no session was started");
    }

    private static void waitFor(TerminalSession session, TerminalSession.State state) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (session.getState() != state && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(String.valueOf(session.getError()), state, session.getState());
    }

    /** A shell that prints the greeting and stays open until the client leaves. */
    private static final class GreetingShell implements Command {
        private OutputStream out;

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void start(ChannelSession channel, Environment env) throws java.io.IOException {
            out.write((GREETING + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        @Override
        public void setInputStream(InputStream in) {
        }

        @Override
        public void setErrorStream(OutputStream err) {
        }

        @Override
        public void setExitCallback(ExitCallback callback) {
        }

        @Override
        public void destroy(ChannelSession channel) {
        }
    }
}
