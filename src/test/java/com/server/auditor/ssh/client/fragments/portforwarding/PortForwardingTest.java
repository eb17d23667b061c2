/*
 * Robolectric end-to-end test of local port forwarding. A rule is made through the UI against a
 * real SSH server on loopback, started, used to carry bytes to an echo socket, and then stopped.
 * setUp starts an SSH server that accepts every forwarding request and an echo server on a
 * loopback port; the rule forwards a free local port through the host jump to that echo port. A
 * counter in the drawer shows how many forwards run and is read after each change. tearDown
 * disconnects any forwarding sessions still open, then closes the echo socket and stops the
 * server.
 */
package com.server.auditor.ssh.client.fragments.portforwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.shown;
import static com.server.auditor.ssh.client.navigation.MainScreenTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.crystalnix.termius.libtermius.wrappers.PortForwardingSession;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalSession;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivityTest;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PortForwardingTest {

    private SshServer server;
    private ServerSocket echo;
    /**
     * Only built inside the test, and tearDown uses it again to disconnect sessions.
     */
    private SshNavigationDrawerActivity main;

    @Before
    public void setUp() throws Exception {
        TerminalActivityTest.startFresh();
        server = TerminalActivityTest.passwordServer();
        // The filter is set before start(), so the running server grants every port-forward
        // request.
        server.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        server.start();
        // Loopback only, backlog 5; the thread below serves exactly one client.
        echo = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread echoing = new Thread(() -> {
            try (Socket client = echo.accept()) {
                // transferTo copies input to output until end of stream, which sends the forwarded
                // bytes straight back.
                client.getInputStream().transferTo(client.getOutputStream());
            } catch (IOException ignored) {
                // the server socket closed
            }
        });
        // Daemon, so a thread still blocked in accept or read cannot keep the JVM running after
        // the tests.
        echoing.setDaemon(true);
        echoing.start();
    }

    @After
    public void tearDown() throws Exception {
        // Stops forwards still running if the test failed before its stop tap, so their local
        // ports are released.
        for (Integer id : SessionManager.getInstance().getPFSessionsIds()) {
            SessionManager.getInstance().disconnectPFSession(main, id);
        }
        echo.close();
        server.stop(true);
    }

    /**
     * Binds an ephemeral port and releases it; the number becomes the rule's local port.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Looked up on each call, since saving and navigating replace the fragment in the content
     * frame.
     */
    private View screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
    }

    /**
     * The action view of the forwarding drawer item shows the count of running forwards, which
     * reads as empty when none run.
     */
    private String counter() {
        return ((TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.pf_rules_nav_item).getActionView()).getText().toString();
    }

    @Test
    public void aNewLocalRuleIsSavedListedAndForwardsWhileStarted() throws Exception {
        AppDependencies deps = AppDependencies.getInstance();
        long identityId = deps.getIdentityDbAdapter().add(new IdentityDBModel("user", "secret", "", false));
        long configId = deps.getSshConfigDbAdapter().add(new SshRemoteConfigDBModel(server.getPort(), identityId, null));
        deps.getHostsDbAdapter().add(new HostDBModel("jump", "127.0.0.1", null, configId, null));
        main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.pf_rules_nav_item));
        drawer.closeDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();

        tap(main.findViewById(R.id.floating_action_menu), main.getString(R.string.new_pf_rule));
        // Saving an empty rule is refused: the local port and host fields both get the
        // required-field error.
        tap(screen(), main.getString(R.string.save));
        assertEquals(main.getString(R.string.required_field), ((EditText) screen().findViewById(R.id.pf_rule_local_port)).getError());
        assertEquals(main.getString(R.string.required_field), ((TextView) screen().findViewById(R.id.pf_rule_host_title)).getError());
        // The type spinner has two entries, and the saved rule's type is checked as "L" below.
        assertEquals(2, ((Spinner) screen().findViewById(R.id.pf_rule_type)).getCount());
        // Position 1 of the host spinner is chosen for jump, the only host stored.
        int localPort = freePort();
        ((Spinner) screen().findViewById(R.id.pf_rule_host)).setSelection(1);
        ((EditText) screen().findViewById(R.id.pf_rule_label)).setText("echo");
        ((EditText) screen().findViewById(R.id.pf_rule_local_port)).setText(String.valueOf(localPort));
        ((EditText) screen().findViewById(R.id.pf_rule_remote_host)).setText("127.0.0.1");
        ((EditText) screen().findViewById(R.id.pf_rule_remote_port)).setText(String.valueOf(echo.getLocalPort()));
        tap(screen(), main.getString(R.string.save));

        // Exactly one stored rule, of type L, with status updated.
        List<RuleDBModel> rules = deps.getPfRulesDbAdapter().getItemListWhichNotDeleted();
        assertEquals(1, rules.size());
        assertEquals("L", rules.get(0).getType());
        assertEquals(SyncableModel.STATUS_UPDATED, rules.get(0).getStatus());
        assertNotNull(shown(screen(), "echo"));
        // The counter is empty because the rule is saved but not started.
        assertEquals("", counter());

        tap(screen(), main.getString(R.string.pf_rule_start));
        // The session is found through the rule's database id.
        PortForwardingSession session = SessionManager.getInstance().getPFSessionByRule(rules.get(0).getIdInDatabase());
        // Polls up to 200 times at 50 ms, about 10 seconds, while the state stays connecting.
        for (int i = 0; i < 200 && session.getState() == TerminalSession.State.connecting; i++) {
            Thread.sleep(50);
        }
        // The session's error is the assertion message, so a failed connect shows its reason.
        assertEquals(String.valueOf(session.getError()), TerminalSession.State.connected, session.getState());
        // Idling lets the drawer counter update on the main looper before it is read as 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", counter());
        // A client on the local port sends 4 bytes through the tunnel, and the echo server returns
        // them.
        try (Socket client = new Socket("127.0.0.1", localPort)) {
            client.getOutputStream().write("ping".getBytes());
            byte[] answer = new byte[4];
            InputStream in = client.getInputStream();
            // A read may return fewer bytes than asked for, so it loops until all 4 have arrived.
            for (int read = 0; read < 4; ) {
                read += in.read(answer, read, 4 - read);
            }
            assertEquals("ping", new String(answer));
        }

        tap(screen(), main.getString(R.string.pf_rule_stop));
        // After the stop, a connect to the local port must be refused; if it succeeds, the test
        // fails.
        try (Socket ignored = new Socket("127.0.0.1", localPort)) {
            fail("the local port is still open");
        } catch (ConnectException expected) {
            // closed
        }
        // No forwarding session remains, the counter is empty again and the rule offers Start.
        assertTrue(SessionManager.getInstance().getPFSessionsIds().isEmpty());
        assertEquals("", counter());
        assertNotNull(shown(screen(), main.getString(R.string.pf_rule_start)));
    }
}
