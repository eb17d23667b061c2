/*
 * Robolectric tests of the Hosts screen in the main drawer activity. They cover what a row shows,
 * search highlighting, the open-session badge, taps that open terminal sessions, the floating add
 * menu, and swiping a row to edit or delete it. Each test starts from two hosts stored in setUp:
 * web, whose SSH config points at a port that was bound and then released, and db, which has no
 * config. The helpers build on each other: searched filters the list and returns a row, tapHost
 * clicks that row and builds the TerminalActivity it started, and swipeAndTap calls touch twice to
 * open a row's buttons and press one. Terminal sessions opened by a test are disconnected after
 * it.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import static com.server.auditor.ssh.client.navigation.GroupSharingTest.idle;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.row;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.terminal.view.TerminalView;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalSession;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;
import com.server.auditor.ssh.client.fragments.editors.remote.HostEditorFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivityTest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.sshd.server.SshServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class HostsListTest {

    /**
     * The activity under test, built fresh in setUp for each test; every helper reads the current
     * content fragment through it.
     */
    private SshNavigationDrawerActivity main;
    private final AppDependencies app = AppDependencies.getInstance();
    /**
     * Local database ids of the two hosts added in setUp, used to look them up again after list
     * actions.
     */
    private long web;
    private long db;

    @Before
    public void setUp() throws IOException {
        // Installed before any store or activity work in setUp.
        AndroidKeyStoreProvider.install();
        // commit writes the flag synchronously, so the activity built below already reads
        // onboarding as true.
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
        int closedPort;
        // Binds an ephemeral port and closes it at once, leaving a port number with nothing
        // listening, which web's SSH config then uses.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The config id links this SSH port to web; no identity is attached.
        long config = app.getSshConfigDbAdapter().add(new SshRemoteConfigDBModel(closedPort, null, null));
        web = app.getHostsDbAdapter().add(new HostDBModel("web", "127.0.0.1", null, config, null));
        // db has neither an SSH nor a Telnet config id, so its row relies on whatever the list
        // shows by default.
        db = app.getHostsDbAdapter().add(new HostDBModel("db", "10.0.0.2", null, null, null));
        // setup() runs the activity through create, start and resume; each UI step in these tests
        // is followed by idle() before views are read.
        main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        // SessionManager is a shared instance, so sessions a test opened would otherwise still be
        // listed in the next test.
        SessionManager.getInstance().disconnectAllTerminalSessions();
    }

    /**
     * Looked up on each call rather than kept, because navigation replaces the fragment in the
     * content frame.
     */
    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private RecyclerView list() {
        // requireView throws if the current fragment has no view, so this only works while the
        // list screen is showing.
        return screen().requireView().findViewById(R.id.hosts_list);
    }

    @Test
    public void hostRowsShowLabelAddressRunningSessionsAndTheSearchHighlighted() {
        View row = row(list(), "web");
        assertNotNull(shown(row, "ssh, 127.0.0.1"));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.additional_clickable_info).getVisibility());

        // a session to web (refused at once: nothing listens on its port)
        main.openTerminalConnection(app.getHostsDbAdapter().getApplicationModel(web));
        idle();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // Choosing Hosts again through the drawer brings the list back after the terminal was
        // opened, so the row is read again with its session count.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.hosts_nav_item));
        drawer.closeDrawer(Gravity.START, false);
        idle();
        TextView sessions = row(list(), "web").findViewById(R.id.additional_clickable_info);
        assertEquals(View.VISIBLE, sessions.getVisibility());
        // Only the leading digit is checked: one session was opened, and the rest of the badge
        // text is not pinned.
        assertTrue(sessions.getText().toString().startsWith("1"));

        ((EditText) screen().requireView().findViewById(R.id.hosts_search)).setText("WE");
        idle();
        // The query was typed as "WE" in capitals, so only a case-insensitive match keeps web
        // while db drops out.
        assertNull(shown(list(), "db"));
        Spanned header = (Spanned) ((TextView) row(list(), "web").findViewById(R.id.header_text)).getText();
        StyleSpan[] bold = header.getSpans(0, header.length(), StyleSpan.class);
        // Exactly one bold span, covering characters 0 to 2 of "web", the two letters the query
        // matched.
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(0, header.getSpanStart(bold[0]));
        assertEquals(2, header.getSpanEnd(bold[0]));
    }

    @Test
    public void tappingASavedHostConnectsOverItsOwnProtocolAndPort() throws Exception {
        // Two live endpoints on loopback: the echo SSH server, and a plain socket with backlog 1
        // that nothing accepts on, although clients can still complete a TCP connection to it.
        SshServer sshd = TerminalActivityTest.startEchoServer();
        try (ServerSocket telnetd = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The identity carries the login that the SSH config below points at, so the shell
            // session can authenticate.
            long identity = app.getIdentityDbAdapter().add(new IdentityDBModel("user", "secret", "", false));
            long config = app.getSshConfigDbAdapter().add(new SshRemoteConfigDBModel(sshd.getPort(), identity, null));
            app.getHostsDbAdapter().add(new HostDBModel("shell", "127.0.0.1", null, config, null));
            long telnetConfig = app.getTelnetConfigDbAdapter().add(new TelnetRemoteConfigDBModel(telnetd.getLocalPort(), null));
            // router has only a Telnet config id, so tapping it must open a Telnet session on
            // telnetd's port rather than SSH.
            app.getHostsDbAdapter().add(new HostDBModel("router", "127.0.0.1", null, null, telnetConfig));
            ((SelectionMode) screen()).showGroup(null);
            // showGroup(null) is called on the list fragment after the inserts, and tapHost
            // expects both new rows to be present afterwards.
            idle();

            TerminalActivity terminal = tapHost("shell");
            TerminalView view = terminal.findViewById(R.id.terminalView);
            // The connection completes asynchronously, so the greeting is polled for instead of
            // checked once.
            TerminalActivityTest.waitUntil(() -> view.getText().toString().contains(TerminalActivityTest.GREETING), "the server's text shows");

            DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
            drawer.openDrawer(Gravity.START, false);
            main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.hosts_nav_item));
            drawer.closeDrawer(Gravity.START, false);
            // Returns to the Hosts screen before the second tap, using the same drawer sequence as
            // the first test.
            idle();
            tapHost("router");
            // The session just opened is found through the id the connection manager recorded
            // last, so its port can be checked before it connects.
            TerminalSession telnet = SessionManager.getInstance().getTerminalSession(TerminalConnectionManager.getOpenedSessionId());
            assertEquals(telnetd.getLocalPort(), telnet.getPort());
            TerminalActivityTest.waitUntil(() -> telnet.getState() == TerminalSession.State.connected, "the telnet session connects");
        } finally {
            // Stopping the SSH server in finally keeps a failed assertion from leaving it running;
            // the Telnet socket closes through try-with-resources.
            sshd.stop(true);
        }
    }

    /** The row shown when the list is searched for the text. */
    private View searched(String text) {
        ((EditText) screen().requireView().findViewById(R.id.hosts_search)).setText(text);
        idle();
        // The text both filters the list and names the row to return, so it must match the row's
        // label.
        return row(list(), text);
    }

    /** Taps the host's row; returns the terminal screen it opens. */
    private TerminalActivity tapHost(String alias) {
        searched(alias).performClick();
        idle();
        // Robolectric only records started activities, so the queue is drained until an intent
        // targets TerminalActivity, which is then built and set up by hand; other intents are
        // discarded.
        for (Intent next = shadowOf(main).getNextStartedActivity(); next != null; next = shadowOf(main).getNextStartedActivity()) {
            if (TerminalActivity.class.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(TerminalActivity.class, next).setup().get();
            }
        }
        // Reached when the queue runs out without a TerminalActivity intent.
        throw new AssertionError("no terminal screen opened");
    }

    @Test
    public void theFloatingMenuMakesANewHostAndANewGroupInTheList() {
        FloatingActionMenu menu = main.findViewById(R.id.floating_action_menu);
        assertFalse(menu.isMenuButtonHidden());
        menuButton(menu, R.string.new_host).performClick();
        idle();
        View editor = screen().requireView();
        // Saving an empty form is refused: the address field gets the required-field error and the
        // editor stays open to be filled in.
        editor.findViewById(R.id.save_button).performClick();
        assertEquals(main.getString(R.string.required_field), String.valueOf(((EditText) editor.findViewById(R.id.host_address)).getError()));
        ((EditText) editor.findViewById(R.id.host_alias)).setText("cache");
        ((EditText) editor.findViewById(R.id.host_address)).setText("cache.example");
        ((EditText) editor.findViewById(R.id.host_port)).setText("2200");
        ((EditText) editor.findViewById(R.id.host_username)).setText("ops");
        ((EditText) editor.findViewById(R.id.host_password)).setText("pw");
        // The second save stores port 2200 and the credentials, which are read back from the
        // host's SSH properties below.
        editor.findViewById(R.id.save_button).performClick();
        idle();
        assertNotNull(searched("cache"));
        // get() throws if no stored host has the alias, which fails the test at this point.
        Host cache = app.getHostsDbAdapter().getItemsForBaseAdapter().stream().filter(host -> "cache".equals(host.getAlias())).findFirst().get();
        assertEquals("cache.example", cache.getHost());
        assertEquals(Integer.valueOf(2200), cache.getSafeSshProperties().getPort());
        assertEquals("ops", cache.getSafeSshProperties().getUser());
        assertEquals("pw", cache.getSafeSshProperties().getPassword());

        // The same menu then makes a group, whose title must also be found by search.
        menuButton(menu, R.string.new_group).performClick();
        idle();
        ((EditText) screen().requireView().findViewById(R.id.group_title)).setText("Staging");
        screen().requireView().findViewById(R.id.save_button).performClick();
        idle();
        assertNotNull(searched("Staging"));
        // get(0) relies on the new group being the only one not deleted; setUp adds no groups.
        assertEquals("Staging", app.getGroupDbAdapter().getItemListWhichNotDeleted().get(0).getTitle());
    }

    /**
     * Matches on the label text of the string resource rather than on an id; children that are not
     * FloatingActionButton are skipped, and an AssertionError is thrown if none matches.
     */
    private static View menuButton(FloatingActionMenu menu, int label) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton
                    && menu.getContext().getString(label).equals(((FloatingActionButton) menu.getChildAt(i)).getLabelText())) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no menu button " + menu.getContext().getString(label));
    }

    /** A finger on the list: down at x, moved to toX, up; the list is drawn in between, as the screen does. */
    private static void touch(RecyclerView list, View row, float x, float toX) {
        // y is the row's vertical centre in list coordinates, so every event lands on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        // All events share one timestamp, so down time equals event time and the gesture has no
        // duration.
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves step left 50 pixels at a time. For example, x=1070 and toX=470 give twelve moves,
        // at 1020, 970, down to 470. When x equals toX, no move is sent and the gesture is a plain
        // tap.
        for (float at = x; at > toX; at -= 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, at - 50, y, 0));
        }
        // Width and height are at least 1, because Bitmap.createBitmap rejects a zero size when
        // the list has not been measured.
        list.draw(new Canvas(Bitmap.createBitmap(Math.max(1, list.getWidth()), Math.max(1, list.getHeight()), Bitmap.Config.ARGB_8888)));
        // The up position is clamped to 0, since toX lies left of the screen edge when the row is
        // narrower than the swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, Math.max(toX, 0), y, 0));
        idle();
    }

    /** Swipes the row left, then taps at x (the buttons take the row's right 400 pixels: Edit, then Delete). */
    private static void swipeAndTap(RecyclerView list, String text, float x) {
        View row = row(list, text);
        // Starts 10 pixels inside the right edge and swipes 600 pixels left, further than the
        // 400-pixel button area.
        touch(list, row, row.getRight() - 10, row.getRight() - 600);
        // The second touch has equal start and end, so it is a tap at x.
        touch(list, row, x, x);
    }

    /** Opens the editor of the Hosts list's row through its Edit. */
    public static void edit(RecyclerView list, String text) {
        // 300 pixels from the right edge falls in the left half of the 400-pixel button area,
        // which is Edit.
        swipeAndTap(list, text, row(list, text).getRight() - 300);
    }

    @Test
    public void aRowSwipedLeftIsEditedOrDeletedAndClosesWhenLetGoElsewhere() {
        View row = row(list(), "db");
        // A tap 50 pixels past the row's right edge misses the buttons: the list fragment stays,
        // and db's status reads as updated.
        swipeAndTap(list(), "db", row.getRight() + 50);
        assertTrue(screen() instanceof SelectionMode);
        assertEquals(SyncableModel.STATUS_UPDATED, app.getHostsDbAdapter().getItemByLocalId(db).getStatus());

        // 100 pixels from the right edge lands in the right half, Delete, so db leaves both the
        // database and the list.
        swipeAndTap(list(), "db", row.getRight() - 100);
        assertNull(app.getHostsDbAdapter().getItemByLocalId(db));
        assertNull(shown(list(), "db"));

        edit(list(), "web");
        // edit taps Edit on web, which puts the host editor in the content frame.
        assertTrue(screen() instanceof HostEditorFragment);
    }
}
