/*
 * Drives the main navigation-drawer screen under Robolectric. Each test first seeds preferences or
 * the database through AppSettings and AppDependencies. It then builds SshNavigationDrawerActivity
 * with start, calls the activity's handlers directly and drains the main looper. Only then does it
 * assert on the fragment in R.id.content_frame, the started intents, toasts or dialogs. Deep-link
 * tests run an in-process Apache SSHD server on an ephemeral loopback port and find the new
 * terminal session by comparing SessionManager's session ids before and after the link. setUp
 * installs a keystore provider before every test, and tearDown closes all terminal sessions and
 * stops the SSH server, so neither carries over into the next test.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalSession;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.applock.ApiKeyStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.history.HistoryFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.SelectionMode;
import com.server.auditor.ssh.client.fragments.keychain.CreateIdentityFragment;
import com.server.auditor.ssh.client.fragments.keychain.IdentitiesFragment;
import com.server.auditor.ssh.client.fragments.knownhosts.KnownHostsFragment;
import com.server.auditor.ssh.client.fragments.portforwarding.PFRulesFragment;
import com.server.auditor.ssh.client.fragments.snippets.CreateSnippetFragment;
import com.server.auditor.ssh.client.fragments.terminals.TerminalsFragment;
import com.server.auditor.ssh.client.help.FeedbackFragment;
import com.server.auditor.ssh.client.settings.SettingsFragment;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.cloud.CloudServer;
import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set only by startServer and null in tests that never start one, which is why tearDown checks
     * it before stopping.
     */
    private SshServer server;

    @Before
    public void setUp() {
        // Runs before every test, so the keystore provider is in place before any activity is
        // built or any API key is saved.
        AndroidKeyStoreProvider.install();
    }

    @After
    public void tearDown() throws IOException {
        // Sessions live in the SessionManager singleton rather than in the activity, so they would
        // outlast this test unless they are closed here.
        SessionManager.getInstance().disconnectAllTerminalSessions();
        if (server != null) {
            // The true argument asks SSHD for an immediate stop instead of waiting for open
            // sessions to close.
            server.stop(true);
        }
    }

    /**
     * Port 0 lets the OS pick a free port, so parallel or repeated runs do not clash.
     * SimpleGeneratorHostKeyProvider creates the host key on demand. The deep-link tests only read
     * the session's host, user and port.
     */
    private int startServer() throws IOException {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.start();
        // Read after start, because with port 0 the real port is known only once the socket is
        // bound.
        return server.getPort();
    }

    /**
     * Without this flag the main screen opens WelcomeActivity on top, as
     * welcomeOpensOnTopOnlyUntilOnboarded shows. commit writes synchronously, so the flag is
     * stored before the next activity is built.
     */
    static void onboarded() {
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
    }

    /**
     * setup runs the whole create, start, resume and visible sequence with the given intent.
     * Idling the main looper afterwards runs posted work such as fragment transactions before the
     * caller asserts.
     */
    private static ActivityController<SshNavigationDrawerActivity> start(Intent intent) {
        ActivityController<SshNavigationDrawerActivity> controller =
                Robolectric.buildActivity(SshNavigationDrawerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The intent names only the component and carries no action or data, so neither deep-link nor
     * file handling applies.
     */
    static ActivityController<SshNavigationDrawerActivity> start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), SshNavigationDrawerActivity.class));
    }

    /**
     * Returns the fragment now in the content frame, which is the section the drawer last opened,
     * or null if none is attached.
     */
    private static Fragment section(SshNavigationDrawerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Collects the text of every TextView under view, depth first and in child order. Views that
     * are neither a TextView nor a ViewGroup add nothing. Unlike PlanScreens.collect, hidden views
     * are not skipped.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Mimics a user's drawer pick. It opens the drawer without animation, hands the menu item
     * straight to the activity's listener and closes the drawer again. The final idle lets the
     * section switch commit before the caller looks at the content frame.
     */
    static void selectDrawerItem(SshNavigationDrawerActivity activity, int itemId) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        MenuItem item = navigationView.getMenu().findItem(itemId);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        activity.onNavigationItemSelected(item);
        drawer.closeDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coldStartOpensTheHostsSectionWithTheStoredHostsAndGroups() {
        onboarded();
        // Seeded before the splash screen is built, so the Hosts list finds these rows on its
        // first load.
        long groupId = AppDependencies.getInstance().getGroupDbAdapter().add(new GroupDBModel("Production"));
        AppDependencies.getInstance().getHostsDbAdapter().add(new HostDBModel("web", "web.example", null, null, null));

        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Moves the looper's clock six seconds ahead, so timed work the splash posted runs without
        // real waiting, including its start of the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(SshNavigationDrawerActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric only records the intent the splash started, so that intent is fed into a
        // freshly built main screen by hand.
        SshNavigationDrawerActivity activity = start(next).get();
        // SelectionMode is the fragment class that shows the Hosts section.
        assertTrue(section(activity) instanceof SelectionMode);
        List<String> shown = texts(section(activity).requireView());
        assertTrue(shown.toString(), shown.contains("Production"));
        assertTrue(shown.toString(), shown.contains("web"));
        // A positive value confirms that the group insert returned a row id.
        assertTrue(groupId > 0);
    }

    @Test
    public void drawerItemsOpenTheirSectionAndTheLastOneIsRestored() {
        onboarded();
        SshNavigationDrawerActivity activity = start().get();

        // Settings goes onto the back stack: the sections after it still open
        int[] items = {R.id.terminals_nav_item, R.id.settings_nav_item, R.id.pf_rules_nav_item, R.id.keychains_nav_item,
                R.id.known_hosts_nav_item, R.id.feedback_nav_item, R.id.hosts_nav_item};
        Class<?>[] sections = {TerminalsFragment.class, SettingsFragment.class, PFRulesFragment.class, IdentitiesFragment.class,
                KnownHostsFragment.class, FeedbackFragment.class, SelectionMode.class};
        // items[i] must open sections[i], so a new drawer item needs its fragment class at the
        // same index. Each pick is checked right after it is made.
        for (int i = 0; i < items.length; i++) {
            selectDrawerItem(activity, items[i]);
            assertEquals(sections[i], section(activity).getClass());
        }

        selectDrawerItem(activity, R.id.histories_nav_item);
        assertTrue(section(activity) instanceof HistoryFragment);
        // What is stored is the section's name, History here, not its fragment class.
        assertEquals("History", AppSettings.getInstance().getPreferences().getString("LastOpenedFragment", null));

        // A plain restart reads the stored name back and reopens that section.
        SshNavigationDrawerActivity restarted = start().get();
        assertTrue(section(restarted) instanceof HistoryFragment);

        // An unknown stored name must not break start-up: the screen falls back to Hosts and
        // rewrites the preference to Hosts.
        AppSettings.getInstance().getPreferences().edit().putString("LastOpenedFragment", "NoSuchSection").commit();
        SshNavigationDrawerActivity fallback = start().get();
        assertTrue(section(fallback) instanceof SelectionMode);
        assertEquals("Hosts", AppSettings.getInstance().getPreferences().getString("LastOpenedFragment", null));
    }

    /**
     * Clicks every TextView whose text equals text exactly, and every FloatingActionButton whose
     * label does. All matches are clicked, not only the first. A matched view's children are not
     * searched. The looper is idled once for each view visited, so a click's effects run before
     * the search moves on.
     */
    public static void tap(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                || root instanceof FloatingActionButton && text.equals(((FloatingActionButton) root).getLabelText())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                tap(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keychainFloatingMenuShowsItsActionsAndOpensANewIdentity() {
        onboarded();
        SshNavigationDrawerActivity activity = start().get();
        selectDrawerItem(activity, R.id.keychains_nav_item);

        FloatingActionMenu menu = activity.findViewById(R.id.floating_action_menu);
        // The keychain section shows the menu button.
        assertFalse(menu.isMenuButtonHidden());
        // containsAll ignores the order of the four labels and any other texts inside the menu.
        assertTrue(texts(menu).containsAll(Arrays.asList(activity.getString(R.string.new_identity),
                activity.getString(R.string.paste_key), activity.getString(R.string.generate_key), activity.getString(R.string.import_key))));
        tap(menu, activity.getString(R.string.new_identity));
        assertTrue(section(activity) instanceof CreateIdentityFragment);
        // a section without floating actions hides the keychain's
        selectDrawerItem(activity, R.id.terminals_nav_item);
        // The same menu view found earlier is checked again: it stays in the activity and only its
        // button is hidden.
        assertTrue(menu.isMenuButtonHidden());
    }

    @Test
    public void snippetsSectionOpensTheEditorForANewSnippet() throws Exception {
        // The CloudServer is stopped in finally, so a failed assertion does not leave it running
        // for later tests.
        CloudServer cloud = new CloudServer().start();
        try {
            // GroupSharingTest's helpers sign in an account on this server and make it paid before
            // the screen starts.
            GroupSharingTest.paid(GroupSharingTest.signedIn(cloud));
            SshNavigationDrawerActivity activity = start().get();
            selectDrawerItem(activity, R.id.snippets_nav_item);

            tap(section(activity).requireView(), activity.getString(R.string.snippet_new));
            assertTrue(section(activity) instanceof CreateSnippetFragment);
            // A new snippet opens with an empty title field.
            assertEquals("", ((TextView) activity.findViewById(R.id.editForTitleOfSnippet)).getText().toString());
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void themeItemSwitchesTheThemeAndRecreates() {
        onboarded();
        ActivityController<SshNavigationDrawerActivity> controller = start();
        SshNavigationDrawerActivity activity = controller.get();
        // Read before the toggle, so the later check can compare against it.
        int before = AppSettings.getInstance().getThemeId();

        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Calls the listener directly, without opening the drawer, since this item recreates the
        // activity instead of opening a section.
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.themes_nav_item));
        shadowOf(Looper.getMainLooper()).idle();

        // The id is expected to flip between 0 and 1: with before 0 the new id is 1, and with
        // before 1 it is 0.
        assertEquals(1 - before, AppSettings.getInstance().getThemeId());
        // the recreated screen takes the new theme and clears the change mark
        assertFalse(AppSettings.isThemeChanged());
    }

    @Test
    public void sshDeepLinkStartsASessionForThatHostUserAndPort() throws IOException {
        onboarded();
        int port = startServer();
        // The ids from before the link let newSession pick out the session that this start
        // created.
        List<Integer> before = SessionManager.getInstance().getTerminalSessionIds();
        // start drains the looper, so the session the link asks for is already registered when
        // newSession looks.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("ssh://deploy@127.0.0.1:" + port)));

        TerminalSession session = newSession(before);
        assertEquals("127.0.0.1", session.getHost());
        assertEquals("deploy", session.getUsername());
        assertEquals(port, session.getPort());

        List<Integer> withSsh = SessionManager.getInstance().getTerminalSessionIds();
        // A bare ServerSocket on an ephemeral loopback port, with a backlog of 1, gives the telnet
        // link a listening port. try-with-resources closes it once the check is done.
        try (ServerSocket telnet = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse("telnet://deploy@127.0.0.1:" + telnet.getLocalPort())));
            // Compared against the ids taken after the SSH session, so the SSH session is not
            // picked up again.
            assertEquals(telnet.getLocalPort(), newSession(withSsh).getPort());
        }
    }

    @Test
    public void deepLinkWhileAnotherSectionShowsStartsTheSessionInHosts() throws IOException {
        onboarded();
        Uri link = Uri.parse("ssh://deploy@127.0.0.1:" + startServer());
        ActivityController<SshNavigationDrawerActivity> controller = start();
        selectDrawerItem(controller.get(), R.id.terminals_nav_item);

        List<Integer> before = SessionManager.getInstance().getTerminalSessionIds();
        // Pausing before newIntent and resuming after follows the order in which Android delivers
        // onNewIntent to a running activity.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, link)).resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Only checks that a session was created; newSession throws AssertionError when none was.
        newSession(before);
        // The link moves the screen from Terminals back to Hosts.
        assertTrue(section(controller.get()) instanceof SelectionMode);

        // a cold start whose restored section is not Hosts
        AppSettings.getInstance().getPreferences().edit().putString("LastOpenedFragment", "Terminals").commit();
        // Taken after the first link's session, so that session is not counted again on the cold
        // start.
        List<Integer> running = SessionManager.getInstance().getTerminalSessionIds();
        SshNavigationDrawerActivity cold = start(new Intent(Intent.ACTION_VIEW, link)).get();
        newSession(running);
        assertTrue(section(cold) instanceof SelectionMode);
    }

    /**
     * Returns the first session whose id is missing from before, in the order
     * getTerminalSessionIds gives. If several sessions are new, only one is returned. If none is
     * new, the thrown AssertionError fails the test.
     */
    private static TerminalSession newSession(List<Integer> before) {
        for (Integer id : SessionManager.getInstance().getTerminalSessionIds()) {
            if (!before.contains(id)) {
                return SessionManager.getInstance().getTerminalSession(id);
            }
        }
        throw new AssertionError("no session was started");
    }

    @Test
    public void keyFileOpensTheKeyEditorAndBadInputShowsItsMessage() throws IOException {
        onboarded();
        // Written into the app's cache directory, so the file Uri points at a real file the
        // activity can read.
        File key = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id_test.pub");
        try (FileWriter writer = new FileWriter(key)) {
            writer.write("ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIHjVbQG0kYsnQ1uQe1w2sBh5eCqCrCw0n8QGa2P5u1Cx test@example\n");
        }
        // setPackage limits resolution to this app, so the assertion checks this app's own
        // manifest filter for such files.
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(key)).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        android.content.pm.ResolveInfo opener = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0);
        assertEquals(SshNavigationDrawerActivity.class.getName(), opener.activityInfo.name);
        SshNavigationDrawerActivity activity = start(open).get();
        // The parsed key reaches SshKeyManagerChangeActivity as a Parcelable extra under
        // ssh_key_extra.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(SshKeyManagerChangeActivity.class.getName(), editor.getComponent().getClassName());
        assertNotNull(editor.getParcelableExtra("ssh_key_extra"));

        File garbage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileWriter writer = new FileWriter(garbage)) {
            writer.write("not a key\n");
        }
        // A file whose text is not a key ends in the import_failed toast.
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(garbage)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.import_failed), ShadowToast.getTextOfLatestToast());

        // A VIEW intent with no data at all gives the open_file_failed toast instead.
        start(new Intent(Intent.ACTION_VIEW));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.open_file_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void welcomeOpensOnTopOnlyUntilOnboarded() {
        // onboarded has not run yet in this test, so the flag is unset and the welcome screen is
        // started.
        SshNavigationDrawerActivity firstRun = start().get();
        Intent welcome = shadowOf(firstRun).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        onboarded();
        SshNavigationDrawerActivity later = start().get();
        Intent next = shadowOf(later).getNextStartedActivity();
        // After onboarding, the screen may start nothing at all or some other activity; both count
        // as passing.
        assertTrue(next == null || !WelcomeActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void syncResultsOpenTheUpdateScreenOrTheMergeIssueDialog() {
        onboarded();
        SshNavigationDrawerActivity activity = start().get();

        Bundle outdated = new Bundle();
        outdated.putString("bundle_action", "action_full_sync");
        outdated.putString("bundle_outdated_message", "Please update");
        // This status, together with bundle_outdated_message, sends the user to
        // UpdateInfoActivity.
        activity.onServiceCallback(490, outdated);
        assertEquals(UpdateInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        HostDBModel host = new HostDBModel("web", "web.example", null, null, null);
        // The host gets a server id, so the bad-request model can refer to it by local_id and by
        // remote_id 77.
        host.setIdOnServer(77L);
        long hostId = AppDependencies.getInstance().getHostsDbAdapter().add(host);
        Bundle rejected = new Bundle();
        rejected.putString("bundle_action", "action_full_sync");
        // Gson builds the BulkBadRequest from the same JSON keys that the model maps.
        rejected.putParcelable("bad_request_error_model", new Gson().fromJson("{\"local_id\": " + hostId
                + ", \"remote_id\": 77, \"error_message\": \"The group 5 does not exist.\", \"object_type\": \"host_set\"}",
                BulkBadRequest.class));
        // A 400 carrying that model opens an alert dialog. The idle lets the dialog show before
        // ShadowAlertDialog reads it.
        activity.onServiceCallback(400, rejected);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void syncPanelShowsTheSyncTimeAndAnUnauthorizedSyncAsksForTheMasterPassword() {
        onboarded();
        // A saved API key puts the account in the signed-in state, so the sync panel is shown.
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().getKeyValueStorage(),
                new ApiKey("ada@example.com", "key", "salt", "hmac"));
        SshNavigationDrawerActivity activity = start().get();
        TextView syncTime = activity.findViewById(R.id.sync_panel_time);
        // With no sync done yet, the panel shows the never-synced text.
        assertEquals(activity.getString(R.string.sync_panel_never_synced), syncTime.getText().toString());

        Bundle synced = new Bundle();
        synced.putString("bundle_action", "action_full_sync");
        // A 200 for a full sync records a sync time, and the label then starts with Synced
        // followed by that time.
        activity.onServiceCallback(200, synced);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(syncTime.getText().toString(), syncTime.getText().toString().startsWith("Synced "));

        // A 401 for the same action marks the session expired and starts an intent whose action is
        // masterPasswordFlow.
        activity.onServiceCallback(401, synced);
        assertTrue(AppSettings.getInstance().isSessionExpired());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("masterPasswordFlow", login.getAction());
    }

    @Test
    public void createAccountItemFollowsASignInOnResume() throws Exception {
        onboarded();
        ActivityController<SshNavigationDrawerActivity> controller = start();
        NavigationView bottom = controller.get().findViewById(R.id.nav_view_bottom);
        // The bottom drawer's create-account item is shown while signed out.
        assertTrue(bottom.getMenu().findItem(R.id.create_account_item).isVisible());

        CloudServer cloud = new CloudServer().start();
        try {
            GroupSharingTest.paid(GroupSharingTest.signedIn(cloud));
            // The sign-in happens behind the running screen, so the pause and resume cycle is what
            // makes the screen read the account state again.
            controller.pause().resume();
            assertFalse(bottom.getMenu().findItem(R.id.create_account_item).isVisible());
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void accountPanelRemindsATeamTrialOwnerOfTheTrialsEnd() {
        onboarded();
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().getKeyValueStorage(),
                new ApiKey("ada@example.com", "key", "salt", "hmac"));
        // Stores the account type, the owner flag, a fixed now and the end of the trial period. In
        // this case the period ends three days after the stored now.
        AppSettings.getInstance().getPreferences().edit()
                .putString("key_account_user_type", "TEAM_TRIAL").putBoolean("key_is_team_owner", true)
                .putString("key_account_now", "2026-12-16T10:00:00Z")
                .putString("key_user_account_period_until", "2026-12-19T10:00:00Z").commit();

        SshNavigationDrawerActivity activity = start().get();
        TextView reminder = activity.findViewById(R.id.sync_panel_team_trial);
        assertEquals(View.VISIBLE, reminder.getVisibility());
        // The reminder asks the owner to share a group.
        assertEquals(activity.getString(R.string.sync_panel_team_trial_share_group), reminder.getText().toString());

        AppSettings.getInstance().getPreferences().edit()
                .putString("key_user_account_period_until", "2027-01-30T10:00:00Z").commit();
        SshNavigationDrawerActivity later = start().get();
        assertEquals(View.GONE, ((TextView) later.findViewById(R.id.sync_panel_team_trial)).getVisibility());
    }
}
