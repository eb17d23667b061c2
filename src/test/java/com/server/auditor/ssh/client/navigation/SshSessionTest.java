/*
 * Tests SSH terminal sessions opened by the app against an Apache SSHD server on the loopback
 * interface that accepts one password and runs GreetingShell. setUp starts the server with a fresh
 * EC host key, and tearDown closes every terminal session before stopping it. One test opens ssh
 * deep links through openLink and follows each session's state with waitFor: first a good
 * password, then a wrong one, then a tampered known-host key. The other test connects a stored
 * host through a launcher intent and checks that the connection appears in the History list and
 * reaches the local cloud server.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalSession;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.applock.ApiKeyStorage;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.fragments.history.ConnectionStatus;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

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

import standin.cloud.CloudServer;
import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class SshSessionTest {

    /**
     * GreetingShell writes this line on start, and the first test polls the session output for it.
     */
    private static final String GREETING = "Welcome to the test shell";

    private SshServer server;
    /**
     * Kept so the known-host record the app stores can be compared with the server's real public
     * key.
     */
    private KeyPair hostKey;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        // Sets the onboarding flag, the same one the welcome carousel leaves true in SignInTest,
        // before any activity is built.
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
        hostKey = ecKey();
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // A free port is picked by the OS. The deep links and the stored config both read it back
        // with getPort() after start().
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        // Only this pair succeeds, so the "wrong" password in the first test must fail
        // authentication.
        server.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        // Each shell channel gets its own GreetingShell instance.
        server.setShellFactory(channel -> new GreetingShell());
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // Sessions are closed before the server stops, so the server is not stopped under open
        // sessions.
        SessionManager.getInstance().disconnectAllTerminalSessions();
        server.stop(true);
    }

    @Test
    public void sshDeepLinkConnectsWithThePasswordAndRemembersTheHostKey() throws Exception {
        TerminalSession session = openLink("secret");
        waitFor(session, TerminalSession.State.connected);
        // The greeting may arrive after the connected state, so the output is polled for up to 5
        // seconds in 50 ms steps.
        long deadline = System.currentTimeMillis() + 5000;
        while (!session.getOutput().contains(GREETING) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(session.getOutput(), session.getOutput().contains(GREETING));
        assertEquals(ConnectionStatus.connected,
                SessionManager.getInstance().getActiveConnection(session.getId()).getConnectionStatus());

        // The first successful connection stores exactly one known host. Because the port is not
        // the default one, its name uses the bracketed "[host]:port" form, and the key is kept in
        // OpenSSH public-key text form.
        List<KnownHostsDBModel> known = AppDependencies.getInstance().getKnownHostsDbAdapter().getItemListWhichNotDeleted();
        assertEquals(1, known.size());
        assertEquals("[127.0.0.1]:" + server.getPort(), known.get(0).getHostname());
        assertEquals(PublicKeyEntry.toString(hostKey.getPublic()), known.get(0).getPublicKey());

        // The first session is closed and confirmed disconnected before the next link is opened.
        SessionManager.getInstance().disconnectTerminalSession(session.getId());
        waitFor(session, TerminalSession.State.disconnected);

        TerminalSession wrongPassword = openLink("wrong");
        waitFor(wrongPassword, TerminalSession.State.failed);
        // A refused password ends the session in the failed state with sshj's UserAuthException,
        // and the tracked connection reads disconnected.
        assertTrue(String.valueOf(wrongPassword.getError()), wrongPassword.getError() instanceof UserAuthException);
        assertEquals(ConnectionStatus.disconnected,
                SessionManager.getInstance().getActiveConnection(wrongPassword.getId()).getConnectionStatus());

        // The stored key is replaced with a newly generated one, so the server's real key no
        // longer matches the record. The next connection must then fail host-key verification
        // rather than trust the new key.
        KnownHostsDBModel changed = known.get(0);
        changed.setPublicKey(PublicKeyEntry.toString(ecKey().getPublic()));
        AppDependencies.getInstance().getKnownHostsDbAdapter().editByLocalId((int) changed.getIdInDatabase(), changed);
        TerminalSession changedKey = openLink("secret");
        waitFor(changedKey, TerminalSession.State.failed);
        assertEquals(DisconnectReason.HOST_KEY_NOT_VERIFIABLE, ((TransportException) changedKey.getError()).getDisconnectReason());
    }

    @Test
    public void aConnectedHostIsListedInTheHistoryAndSentByTheHistorySync() throws Exception {
        CloudServer cloud = new CloudServer().start();
        // The property is set before any activity is built, so the app's Retrofit calls go to the
        // local cloud server.
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, cloud.baseUrl());
        CloudServer.Account account = cloud.createAccount("user@example.com");
        // Saving the account's API key makes the app act as that account, so the history sync has
        // somewhere to send to.
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().getKeyValueStorage(),
                new ApiKey(account.username, account.apiKey, account.salt, account.hmacSalt));
        GroupSharingTest.paid(account);
        AppDependencies deps = AppDependencies.getInstance();
        long identityId = deps.getIdentityDbAdapter().add(new IdentityDBModel("user", "secret", "", false));
        long configId = deps.getSshConfigDbAdapter().add(new SshRemoteConfigDBModel(server.getPort(), identityId, null));
        long hostId = deps.getHostsDbAdapter().add(new HostDBModel("test shell", "127.0.0.1", null, configId, null));
        try {
            // Snapshot of existing session ids; after the launch, removing them leaves the id of
            // the session this intent started.
            List<Integer> before = SessionManager.getInstance().getTerminalSessionIds();
            // The CONNECT_HOST action with the stored host's id as "shortcut_connection_id" makes
            // the drawer activity open a terminal session to that host.
            SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                    new Intent("android.intent.action.CONNECT_HOST").putExtra("shortcut_connection_id", hostId)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            List<Integer> ids = SessionManager.getInstance().getTerminalSessionIds();
            ids.removeAll(before);
            waitFor(SessionManager.getInstance().getTerminalSession(ids.get(0)), TerminalSession.State.connected);

            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            drawer.openDrawer(Gravity.START, false);
            activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                    .findItem(R.id.histories_nav_item));
            drawer.closeDrawer(Gravity.START, false);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            // Polls at most 200 times at 50 ms, about 10 seconds, draining the main looper each
            // time. It stops once the list has at least 2 items and the cloud holds at least 1
            // history record.
            for (int i = 0; i < 200 && (list.getAdapter().getItemCount() < 2 || cloud.historySize(account) < 1); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Robolectric never lays out this list by itself, so it is measured and laid out at
            // 1080x1920 to create the view holders that findViewHolderForAdapterPosition reads.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("test shell", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                    .findViewById(R.id.header_text)).getText().toString());
            assertEquals(1, cloud.historySize(account));
            // The local last-connection row must be marked synced, matching the single record the
            // cloud received.
            assertEquals(SyncableModel.STATUS_SYNCED, deps.getLastConnectionDbAdapter().getItemList(null).get(0).getStatus());
        } finally {
            // The cloud server is stopped even when an assertion above fails.
            cloud.stop();
        }
    }

    /**
     * Each call returns a new 256-bit EC key pair, so two calls never yield the same public key.
     */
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
        // The activity starts the session from posted work, so the main looper is drained before
        // the session list is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Integer id : SessionManager.getInstance().getTerminalSessionIds()) {
            if (!before.contains(id)) {
                return SessionManager.getInstance().getTerminalSession(id);
            }
        }
        throw new AssertionError("no session was started");
    }

    /**
     * Polls every 50 ms for up to 10 seconds, draining the main looper so posted callbacks can
     * move the state. On a timeout the assertion message carries the session's error.
     */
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
        /**
         * SSHD calls setOutputStream before start, so out is set by the time the greeting is
         * written.
         */
        private OutputStream out;

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void start(ChannelSession channel, Environment env) throws java.io.IOException {
            // Ends the greeting with CRLF and flushes at once. start never calls an exit callback,
            // so the channel stays open until the client closes it.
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
