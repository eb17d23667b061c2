/*
 * Exercises the host, group, quick-connect and keychain editor screens inside a Robolectric main
 * activity, checking both what each screen shows and what the local database adapters end up
 * holding. setUp installs AndroidKeyStoreProvider and stores the onboarding preference as true
 * before any activity is built; tearDown disconnects all terminal sessions so one test's sessions
 * do not carry into the next. start builds the activity and idles the main looper. screen, field
 * and click all act on whatever fragment currently fills the content frame, so they follow
 * navigation from screen to screen, while shown and row find list entries by their visible text.
 */
package com.server.auditor.ssh.client.fragments.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalSession;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.fragments.editors.group.GroupEditorFragment;
import com.server.auditor.ssh.client.fragments.editors.remote.HostEditorFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.HostsListTest;
import com.server.auditor.ssh.client.fragments.hostngroups.SelectionMode;
import com.server.auditor.ssh.client.fragments.keychain.CreateIdentityFragment;
import com.server.auditor.ssh.client.fragments.keychain.SelectIdentityFragment;
import com.server.auditor.ssh.client.fragments.keychain.SelectKeyFragment;
import com.server.auditor.ssh.client.fragments.quickconnect.QuickConnectFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class EditorScreensTest {

    /**
     * Replaced by every start call; the helpers read the current activity from here.
     */
    private SshNavigationDrawerActivity main;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
    }

    @After
    public void tearDown() {
        SessionManager.getInstance().disconnectAllTerminalSessions();
    }

    /** A port nothing listens on: sessions and requests to it are refused at once. */
    public static int freePort() throws IOException {
        // Port 0 lets the system choose a free port; the socket closes when the try block ends, so
        // the port is returned with nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private void start(Intent intent) {
        main = Robolectric.buildActivity(SshNavigationDrawerActivity.class, intent).setup().get();
        // Idling runs the fragment transactions and tasks queued during setup, so screen() sees
        // the first screen rather than an empty frame.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Depth-first search from view for the first TextView whose text equals text exactly, or null
     * when none does; callers compare with null to assert that a text is absent. A view that is
     * not a ViewGroup ends the loop at once because the instanceof check is part of its condition.
     */
    private TextView shown(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list row (of the Hosts section) that shows the text. */
    private static View row(View text) {
        // Climbs parent by parent from the given view, itself included, to the first view with id
        // clickable_layout, the one that takes the row's clicks and long clicks.
        return text.getId() == R.id.clickable_layout ? text : row((View) text.getParent());
    }

    private EditText field(int id) {
        // Looked up in the current screen on each call, so the field belongs to whichever fragment
        // is on top at that moment.
        return screen().requireView().findViewById(id);
    }

    private void click(int id) {
        // Idles after the click so navigation or saving started by it has finished before the next
        // assertion.
        screen().requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hostEditorSavesASessionAsANewHostAndAnEditOverTheStoredOne() throws IOException {
        int port = freePort();
        // The ssh link plus the password extra makes the activity open a session on launch; the
        // newest session id is taken as the one this link created.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("ssh://deploy@127.0.0.1:" + port)).putExtra("com.serverauditor.password", "secret"));
        List<Integer> ids = SessionManager.getInstance().getTerminalSessionIds();
        TerminalSession session = SessionManager.getInstance().getTerminalSession(ids.get(ids.size() - 1));
        // Handing the session's connection to openHostFragment opens the host editor prefilled
        // from it, as the port check below confirms.
        main.openHostFragment((Host) session.getConnection());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof HostEditorFragment);
        assertEquals(String.valueOf(port), field(R.id.host_port).getText().toString());
        field(R.id.host_alias).setText("staging");
        click(R.id.save_button);

        // Saving from a session creates exactly one host, whose ssh config keeps the link's port
        // and whose identity keeps its user and password.
        List<HostDBModel> hosts = AppDependencies.getInstance().getHostsDbAdapter().getItemListWhichNotDeleted();
        assertEquals(1, hosts.size());
        assertEquals("127.0.0.1", hosts.get(0).getAddress());
        SshRemoteConfigDBModel config = AppDependencies.getInstance().getSshConfigDbAdapter().getItemByLocalId(hosts.get(0).getSshConfigId());
        assertEquals(Integer.valueOf(port), config.getPort());
        IdentityDBModel identity = AppDependencies.getInstance().getIdentityDbAdapter().getItemByLocalId(config.getIdentityId());
        assertEquals("deploy", identity.getUsername());
        assertEquals("secret", identity.getPassword());

        // From the Hosts list the saved host is opened again; an empty address is rejected with
        // the required-field error, then a valid save returns to the list.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.hosts_nav_item));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(screen().requireView(), "staging") != null);
        HostsListTest.edit(screen().requireView().findViewById(R.id.hosts_list), "staging");
        field(R.id.host_address).setText("");
        click(R.id.save_button);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.required_field), String.valueOf(field(R.id.host_address).getError()));
        field(R.id.host_address).setText("localhost");
        field(R.id.host_alias).setText("staging 2");
        click(R.id.save_button);

        assertTrue(screen() instanceof SelectionMode);
        assertTrue(shown(screen().requireView(), "staging 2") != null);
        hosts = AppDependencies.getInstance().getHostsDbAdapter().getItemListWhichNotDeleted();
        assertEquals(1, hosts.size());
        assertEquals("localhost", hosts.get(0).getAddress());
        // The edit updates the stored host in place: there is still one host, and its ssh config
        // id equals the first save's, so no second config was made.
        assertEquals(config.getIdInDatabase(), (long) hosts.get(0).getSshConfigId());
    }

    @Test
    public void terminalsQuickConnectBarOpensQuickConnectWhichConnectsToTheTypedAddressAndCloses() throws IOException {
        start(new Intent(RuntimeEnvironment.getApplication(), SshNavigationDrawerActivity.class));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.terminals_nav_item));
        drawer.closeDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The quick connect bar opens QuickConnectFragment. An empty connect shows required_field,
        // and a port far beyond the TCP range, 99999999999, shows the command-line hint error
        // instead.
        click(R.id.quick_connect_layout);
        assertTrue(screen() instanceof QuickConnectFragment);
        click(R.id.connect_button);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.required_field),
                String.valueOf(field(R.id.quick_connect_address).getError()));
        field(R.id.quick_connect_address).setText("deploy@127.0.0.1 -p 99999999999");
        click(R.id.connect_button);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.quick_connect_cli_hint),
                String.valueOf(field(R.id.quick_connect_address).getError()));

        // Session ids from before the connect are kept so removeAll can isolate the session this
        // connect creates.
        List<Integer> before = SessionManager.getInstance().getTerminalSessionIds();
        // A listener on the loopback address lets the test observe the connection: accept waits up
        // to 10 seconds and throws if nothing arrives, which fails the test, and the accepted
        // socket is closed at once.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            int port = listener.getLocalPort();
            field(R.id.quick_connect_address).setText("deploy@127.0.0.1 -p " + port);
            click(R.id.connect_button);
            listener.setSoTimeout(10_000);
            listener.accept().close();

            List<Integer> ids = SessionManager.getInstance().getTerminalSessionIds();
            // With the earlier ids removed, the first remaining session is the new one, and its
            // user and port must match the typed command.
            ids.removeAll(before);
            TerminalSession session = SessionManager.getInstance().getTerminalSession(ids.get(0));
            assertEquals("deploy", session.getUsername());
            assertEquals(port, session.getPort());
        }
        // Once connected, quick connect no longer fills the content frame.
        assertFalse(screen() instanceof QuickConnectFragment);
    }

    @Test
    public void groupEditorSavesTheTitle() {
        // The group is added to the database before launch so the first screen lists it; a long
        // click on its row opens the group editor.
        long groupId = AppDependencies.getInstance().getGroupDbAdapter().add(new GroupDBModel("Production"));
        start(new Intent(RuntimeEnvironment.getApplication(), SshNavigationDrawerActivity.class));
        row(shown(screen().requireView(), "Production")).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof GroupEditorFragment);
        // A single space is rejected like an empty title, with the required_field error on the
        // title field.
        field(R.id.group_title).setText(" ");
        click(R.id.save_button);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.required_field), String.valueOf(field(R.id.group_title).getError()));

        field(R.id.group_title).setText("Staging");
        click(R.id.save_button);

        // After saving, the list shows the new title and the same local id now holds it, so the
        // edit replaced the title rather than adding a group.
        assertTrue(shown(screen().requireView(), "Staging") != null);
        assertEquals("Staging", AppDependencies.getInstance().getGroupDbAdapter().getItemByLocalId(groupId).getTitle());
    }

    @Test
    public void theKeyPickerPicksTheKeyThatASearchShows() {
        // Two keys let the search hide one of them; the host web gives an editor to start the
        // route from.
        AppDependencies.getInstance().getSshKeyDbAdapter().add(new SshKeyDBModel("laptop", "PRIVATE", "ssh-ed25519 AAAA", null, "ed25519"));
        AppDependencies.getInstance().getSshKeyDbAdapter().add(new SshKeyDBModel("server", "PRIVATE", "ssh-ed25519 BBBB", null, "ed25519"));
        AppDependencies.getInstance().getHostsDbAdapter().add(new HostDBModel("web", "web.example", null, null, null));
        start(new Intent(RuntimeEnvironment.getApplication(), SshNavigationDrawerActivity.class));
        HostsListTest.edit(screen().requireView().findViewById(R.id.hosts_list), "web");
        // Route to the key picker: the identity field opens the identity list, its floating button
        // opens a new identity form, and that form's key field opens SelectKeyFragment.
        click(R.id.host_identity);
        main.findViewById(R.id.floating_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.ssh_key_text);
        assertTrue(screen() instanceof SelectKeyFragment);

        // The search item lives in the activity's toolbar, not the fragment; setQuery with submit
        // false filters the list as typing would, so after idling laptop is gone and server's row
        // can be picked.
        MenuItem search = main.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("server", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(screen().requireView(), "laptop") == null);
        row(shown(screen().requireView(), "server")).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The pick returns to the identity form, whose key field then shows the chosen key's
        // label.
        assertEquals("server", screen().requireView().<TextView>findViewById(R.id.ssh_key_text).getText().toString());
    }

    @Test
    public void hostEditorSignsInWithAnIdentityPickedFromTheKeychainAndMadeThereWithAPickedKey() {
        // The key's local id is kept to compare with the key id of the identity saved later.
        long keyId = AppDependencies.getInstance().getSshKeyDbAdapter().add(new SshKeyDBModel("laptop", "PRIVATE", "ssh-ed25519 AAAA", null, "ed25519"));
        AppDependencies.getInstance().getHostsDbAdapter().add(new HostDBModel("web", "web.example", null, null, null));
        start(new Intent(RuntimeEnvironment.getApplication(), SshNavigationDrawerActivity.class));
        HostsListTest.edit(screen().requireView().findViewById(R.id.hosts_list), "web");
        click(R.id.host_identity);
        assertTrue(screen() instanceof SelectIdentityFragment);

        main.findViewById(R.id.floating_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen() instanceof CreateIdentityFragment);
        field(R.id.title_edit_text).setText("ops");
        field(R.id.username_edit_text).setText("deployer");
        click(R.id.ssh_key_text);
        assertTrue(screen() instanceof SelectKeyFragment);
        row(shown(screen().requireView(), "laptop")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("laptop", screen().requireView().<TextView>findViewById(R.id.ssh_key_text).getText().toString());
        // The title typed before visiting the key picker is still present after returning, so the
        // form keeps its input across the trip.
        assertEquals("ops", field(R.id.title_edit_text).getText().toString());
        // The identity form saves through its options menu, so a RoboMenuItem with save_item is
        // passed straight to the fragment.
        screen().onOptionsItemSelected(new RoboMenuItem(R.id.save_item));
        shadowOf(Looper.getMainLooper()).idle();

        // Saving returns to the identity list, where tapping the new ops row picks it for the
        // host.
        row(shown(screen().requireView(), "ops")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ops", screen().requireView().<TextView>findViewById(R.id.host_identity).getText().toString());
        click(R.id.save_button);

        // The only live host's ssh config links to the new identity, which holds the typed
        // username and the picked key's id.
        SshRemoteConfigDBModel config = AppDependencies.getInstance().getSshConfigDbAdapter().getItemByLocalId(
                AppDependencies.getInstance().getHostsDbAdapter().getItemListWhichNotDeleted().get(0).getSshConfigId());
        IdentityDBModel identity = AppDependencies.getInstance().getIdentityDbAdapter().getItemByLocalId(config.getIdentityId());
        assertEquals("deployer", identity.getUsername());
        assertEquals(Long.valueOf(keyId), identity.getSshKeyId());
    }
}
