package com.server.auditor.ssh.client.ssh.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.crystalnix.terminal.view.TerminalView;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalSession;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.keystore.AndroidKeyStoreProvider;
import terminal.library.core.scheme.ColorSchemes;

@RunWith(RobolectricTestRunner.class)
public class TerminalActivityTest {

    /**
     * EchoShell writes this first, so seeing it in the terminal or in a session's output shows
     * that sign-in and shell startup both finished.
     */
    public static final String GREETING = "Welcome to the echo shell";

    /**
     * A new server is made in setUp and stopped in tearDown for every test; openHost saves its
     * port in the SSH config.
     */
    private SshServer server;

    /** An onboarded app with its key store and no running sessions, as each terminal test starts. */
    public static void startFresh() {
        // The key store provider is installed before any app code touches keys.
        AndroidKeyStoreProvider.install();
        // The SessionManager instance outlives single tests, so sessions left by an earlier test
        // are dropped first.
        SessionManager.getInstance().disconnectAllTerminalSessions();
        // commit() writes synchronously, so activities built right after this already read the
        // flag.
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
    }

    /** An SSH server on a free port of 127.0.0.1 that signs in "user" with "secret"; not started yet. */
    public static SshServer passwordServer() throws Exception {
        // Each server gets a freshly generated 256-bit EC host key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; callers read the bound port back with getPort()
        // after start.
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(generator.generateKeyPair()));
        // Only the exact pair "user" / "secret" is accepted; any other name or password is
        // refused.
        server.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        return server;
    }

    /** {@link #passwordServer()} started, letting "user" in to an {@link EchoShell}. */
    public static SshServer startEchoServer() throws Exception {
        SshServer server = passwordServer();
        // Every shell channel gets its own EchoShell, so the clone's second session has an
        // independent reader thread.
        server.setShellFactory(channel -> new EchoShell());
        server.start();
        return server;
    }

    @Before
    public void setUp() throws Exception {
        startFresh();
        server = startEchoServer();
    }

    @After
    public void tearDown() throws Exception {
        // Sessions are dropped before the server stops, so no client is still connected to a
        // server that is going away.
        SessionManager.getInstance().disconnectAllTerminalSessions();
        server.stop(true);
    }

    @Test
    public void anOpenedHostShowsItsTabAndOutputTakesTypedCommandsAndClosesWithItsTab() {
        TerminalActivity activity = openHost();
        TerminalSession session = onlySession();
        TerminalView terminal = activity.findViewById(R.id.terminalView);
        // The greeting arrives asynchronously, so the test polls instead of checking once.
        waitUntil(() -> terminal.getText().toString().contains(GREETING), "the server's greeting shows");
        // The tab title is the host label saved in openHost.
        assertEquals("test shell", tabTitle(activity, 0));

        // Text goes in through the view's input connection, as a soft keyboard would send it; the
        // trailing newline ends the line, so EchoShell answers "answer: typed-by-the-user".
        terminal.onCreateInputConnection(new EditorInfo()).commitText("echo typed-by-the-user\n", 1);
        waitUntil(() -> terminal.getText().toString().contains("answer: typed-by-the-user"), "the server's answer shows");

        tabMenu(activity, activity.getString(R.string.close));
        // The session id is gone as soon as the menu action runs, while the disconnect itself
        // finishes later and is waited for below.
        assertTrue(SessionManager.getInstance().getTerminalSessionIds().isEmpty());
        waitUntil(() -> session.getState() == TerminalSession.State.disconnected, "the session disconnects");
        // Closing the only tab finishes the terminal screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabMenuClonesRecoloursAndRenamesTheSession() {
        TerminalActivity activity = openHost();
        TerminalSession session = onlySession();
        // The clone is made only after the first session has connected.
        waitUntil(() -> session.getState() == TerminalSession.State.connected, "the session connects");

        tabMenu(activity, activity.getString(R.string.clone_tab));
        // The clone is expected as the second id, after the original session.
        List<Integer> ids = SessionManager.getInstance().getTerminalSessionIds();
        assertEquals(2, ids.size());
        TerminalSession clone = SessionManager.getInstance().getTerminalSession(ids.get(1));
        assertEquals(session.getHost(), clone.getHost());
        assertEquals(session.getPort(), clone.getPort());
        waitUntil(() -> clone.getState() == TerminalSession.State.connected, "the clone connects");

        tabMenu(activity, activity.getString(R.string.chooseColorScheme));
        AlertDialog schemes = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button stays disabled until a scheme has been picked.
        assertFalse(schemes.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());
        GridView grid = schemes.findViewById(R.id.scheme_grid_view);
        // Clicking grid position 2 is expected to apply the scheme at index 2 of
        // ColorSchemes.SCHEME_NAMES at once, both to the connection settings and to the live
        // terminal.
        grid.performItemClick(null, 2, 2);
        String picked = ColorSchemes.SCHEME_NAMES.get(2);
        assertEquals(picked, session.getConnection().getColorScheme());
        assertEquals(picked, session.getTerminal().getColorScheme().getName());
        assertTrue(schemes.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());
        // The neutral button turns the terminal away from the picked scheme and disables itself
        // again.
        schemes.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertNotEquals(picked, session.getTerminal().getColorScheme().getName());
        assertFalse(schemes.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());
        schemes.dismiss();

        tabMenu(activity, activity.getString(R.string.change_page_title_menu_item));
        AlertDialog title = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = title.findViewById(R.id.text);
        // The rename dialog opens filled with the current title.
        assertEquals("test shell", text.getText().toString());
        text.setText("renamed shell");
        title.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new title reaches the tab through posted work, so the looper is idled before reading
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("renamed shell", tabTitle(activity, 0));
        // The rename is stored as the alias of the session's active connection, not only on the
        // tab.
        assertEquals("renamed shell",
                SessionManager.getInstance().getActiveConnection(session.getId()).getConnection().getAlias());
    }

    /** Opens the saved host as the main screen's host shortcut does, and the terminal screen it starts. */
    private TerminalActivity openHost() {
        // The rows are chained: the config points at the identity and the host points at the
        // config, each through the id returned by the previous add.
        AppDependencies deps = AppDependencies.getInstance();
        long identityId = deps.getIdentityDbAdapter().add(new IdentityDBModel("user", "secret", "", false));
        long configId = deps.getSshConfigDbAdapter().add(new SshRemoteConfigDBModel(server.getPort(), identityId, null));
        long hostId = deps.getHostsDbAdapter().add(new HostDBModel("test shell", "127.0.0.1", null, configId, null));
        // Clearing first means started() below sees only intents from this launch.
        clearStarted();
        Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent("android.intent.action.CONNECT_HOST").putExtra("shortcut_connection_id", hostId)).setup();
        // Idling lets the drawer's posted work start the terminal activity.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started activities, so the TerminalActivity is built by hand
        // from the recorded intent.
        return Robolectric.buildActivity(TerminalActivity.class, started(TerminalActivity.class)).setup().get();
    }

    /** Opens the link as the main screen does, and the terminal screen it starts. */
    public static TerminalActivity openLink(String link) {
        // The same order as openHost: clear, launch with the link, idle, then build the recorded
        // TerminalActivity.
        clearStarted();
        Robolectric.buildActivity(SshNavigationDrawerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(TerminalActivity.class, started(TerminalActivity.class)).setup().get();
    }

    /** The activities the app started, oldest first, that no call of {@link #started} took yet. */
    private static final List<Intent> STARTED = new ArrayList<>();

    /** Forgets the activities started so far. */
    static void clearStarted() {
        // Both Robolectric's queue and the local buffer are emptied, so nothing from earlier
        // activity launches is matched.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        STARTED.clear();
    }

    /** Takes the oldest started activity of that type; null when none was started. */
    public static Intent started(Class<? extends Activity> type) {
        // Each drained intent is inserted at the front, reversing the order they come out in, so
        // that the list keeps STARTED oldest first; drained C, B, A becomes A, B, C.
        List<Intent> newest = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            newest.add(0, intent);
        }
        STARTED.addAll(newest);
        for (Iterator<Intent> it = STARTED.iterator(); it.hasNext(); ) {
            Intent next = it.next();
            // Intents with no component are skipped but stay in STARTED; a match is removed, so
            // the next call for the same type returns the next such intent.
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                it.remove();
                return next;
            }
        }
        // Returning null lets callers poll with waitUntil until the activity appears.
        return null;
    }

    private static TerminalSession onlySession() {
        List<Integer> ids = SessionManager.getInstance().getTerminalSessionIds();
        // Fails the test unless exactly one session exists, which startFresh makes true at the
        // start of each test.
        assertEquals(1, ids.size());
        return SessionManager.getInstance().getTerminalSession(ids.get(0));
    }

    private static String tabTitle(TerminalActivity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.terminal_tab_layout);
        // Tabs use a custom view, and the title is read from its R.id.title TextView.
        return ((TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.title)).getText().toString();
    }

    /** Opens the selected tab's menu and picks the item. */
    private static void tabMenu(TerminalActivity activity, String item) {
        TabLayout tabs = activity.findViewById(R.id.terminal_tab_layout);
        // Clicking the selected tab's image opens the tab menu as a popup window.
        tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView().findViewById(R.id.image).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by their adapter item equalling the label; the item's view is
            // clicked and the looper idled so the action runs before returning.
            if (item.equals(menu.getAdapter().getItem(i))) {
                menu.getAdapter().getView(i, null, menu).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reaching here means no item had that label.
        throw new AssertionError("no menu item " + item);
    }

    /** Lets the main looper and the sessions run until the condition holds (it is asked once a round). */
    public static void waitUntil(BooleanSupplier condition, String what) {
        // Up to 200 rounds of about 50 ms, so roughly 10 seconds, before failing.
        for (int i = 0; i < 200; i++) {
            // Idling runs callbacks posted to the main thread; the sleep gives the session threads
            // time to move on.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The failure message is the description passed in, naming what never happened.
        throw new AssertionError(what);
    }

    /** A shell that greets, then answers each "echo" line with its text. */
    static final class EchoShell implements Command {
        /**
         * The channel's input and output streams; the error stream is unused.
         */
        private InputStream in;
        private OutputStream out;
        private Thread reader;

        @Override
        public void setInputStream(InputStream in) {
            this.in = in;
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        /**
         * Errors and exit are ignored, so the shell never reports an exit; its reader stops only
         * when the input ends or fails.
         */
        @Override
        public void setErrorStream(OutputStream err) {
        }

        @Override
        public void setExitCallback(ExitCallback callback) {
        }

        @Override
        public void start(ChannelSession channel, Environment env) throws IOException {
            // The greeting and a "$ " prompt go out before the reader thread starts.
            write(GREETING + "\r\n$ ");
            reader = new Thread(() -> {
                StringBuilder line = new StringBuilder();
                try {
                    int c;
                    // Input is read byte by byte and each byte is cast to a char; CR or LF ends a
                    // line.
                    while ((c = in.read()) != -1) {
                        if (c == '\r' || c == '\n') {
                            // Only lines starting with "echo " get an answer: "echo abc" gives
                            // "answer: abc"; other lines, and the empty line after a CR LF pair,
                            // are dropped.
                            if (line.toString().startsWith("echo ")) {
                                write("answer: " + line.substring(5) + "\r\n$ ");
                            }
                            line.setLength(0);
                        } else {
                            line.append((char) c);
                        }
                    }
                } catch (IOException ignored) {
                    // the client left
                }
            });
            // A daemon thread does not keep the test JVM running.
            reader.setDaemon(true);
            reader.start();
        }

        /**
         * Synchronized because the greeting is written from start while answers come from the
         * reader thread, both on the same stream.
         */
        private synchronized void write(String text) throws IOException {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        @Override
        public void destroy(ChannelSession channel) {
            // Interrupts the reader thread when the channel is destroyed.
            reader.interrupt();
        }
    }
}
