/*
 * Drives the app's debug panel through a Robolectric main screen against a local CloudServer,
 * checking what its buttons change in shared preferences, in local group records and on the
 * server. setUp signs an account in, makes it owner of a team and syncs one shared group, so each
 * test starts with that group on the team's shared list. Each screen comes from launch, then
 * openPanel walks the navigation drawer to Settings and clicks the debug panel entry by its
 * visible text. asksForARating detects the rating sheet by its fragment tag, and the server is
 * stopped after each test.
 */
package com.server.auditor.ssh.client.debug;

import static com.server.auditor.ssh.client.navigation.GroupSharingTest.await;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.idle;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.shown;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.signedIn;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.syncAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {

    /**
     * Both come from getInstance and are read once per test instance; tests seed settings and read
     * the panel's results through this same preferences object.
     */
    private final AppDependencies app = AppDependencies.getInstance();
    private final SharedPreferences preferences = AppSettings.getInstance().getPreferences();
    private CloudServer server;
    private CloudServer.Account account;
    private CloudServer.Team team;
    /**
     * Local id returned by postItem for the Prod group, used later to reload the record and check
     * its shared flag.
     */
    private long prodId;

    /** A team owner signed in, whose shared group Prod is synced to the team. */
    @Before
    public void setUp() throws Exception {
        server = new CloudServer().start();
        account = signedIn(server);
        team = server.createTeam("Ops", account);
        GroupDBModel prod = new GroupDBModel("Prod");
        prod.setShared(true);
        // The returned id is the local id, since it is later passed to getItemByLocalId; the full
        // sync must answer 200 before any test runs, so a failed setup stops here rather than
        // inside a test.
        prodId = app.getGroupApiAdapter().postItem(prod);
        assertEquals(200, syncAfter(() -> app.getSyncServiceHelper().startFullSync()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new main screen (one more launch), as the app opens it. */
    private static SshNavigationDrawerActivity launch() {
        // Every call builds a fresh activity, which counts as one more launch for launch-counted
        // behaviour such as the rating question in the second test.
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        idle();
        return main;
    }

    /** The debug panel, opened from the main screen's Settings section. */
    private static View openPanel(SshNavigationDrawerActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened and closed without animation around the menu selection, like a user
        // tap, so the Settings screen fills the content frame before the debug panel entry is
        // looked up by its text.
        drawer.openDrawer(Gravity.START, false);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.settings_nav_item));
        drawer.closeDrawer(Gravity.START, false);
        idle();
        shown(main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView(), main.getString(R.string.debug_panel)).performClick();
        idle();
        // The content frame is read again after the click because the panel's fragment now fills
        // it; the view found before the click would still be the Settings screen.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
    }

    private static boolean asksForARating(SshNavigationDrawerActivity main) {
        // The rating question counts as shown only while a fragment tagged rateUsBottomSheet is
        // attached to the given activity.
        return main.getSupportFragmentManager().findFragmentByTag("rateUsBottomSheet") != null;
    }

    @Test
    public void thePanelSetsAndRemovesTheSharedDataFlagUnsharesEverythingMarksRootedAndResetsTheSnippetsHint() throws Exception {
        // Confirms that setUp's sync left exactly one shared group on the team, which the unshare
        // button is expected to remove.
        assertEquals(1, server.sharedObjects(team, "group_set").size());
        // The snippets hint flag is seeded as true so the reset button later has a key to remove.
        preferences.edit().putBoolean("was_add_to_snippets_hint_presented", true).commit();
        View panel = openPanel(launch());
        CheckBox wasShared = panel.findViewById(R.id.was_groups_shared);
        assertFalse(wasShared.isChecked());

        // Clicking the checkbox writes was_data_shared as true; the remove button then deletes the
        // key entirely (contains is false, not just a false value) and unchecks the box.
        wasShared.performClick();
        idle();
        assertTrue(preferences.getBoolean("was_data_shared", false));
        panel.findViewById(R.id.remove_was_shared_flag_button).performClick();
        idle();
        assertFalse(preferences.contains("was_data_shared"));
        assertFalse(wasShared.isChecked());

        // Unsharing changes the local record first; the team's shared list on the server empties
        // only after the next full sync, while the group stays among the account's own objects,
        // one group_set.
        panel.findViewById(R.id.unshare_everything).performClick();
        idle();
        assertFalse(app.getGroupDbAdapter().getItemByLocalId(prodId).isShared());
        assertEquals(200, syncAfter(() -> app.getSyncServiceHelper().startFullSync()));
        assertTrue(server.sharedObjects(team, "group_set").isEmpty());
        assertEquals(1, server.objects(account, "group_set").size());
        assertFalse(app.getGroupDbAdapter().getItemByLocalId(prodId).isShared());

        // Both clicks come before a single idle; afterwards the rooted flag is true and the hint
        // key is gone.
        panel.findViewById(R.id.set_rooted).performClick();
        panel.findViewById(R.id.reset_was_add_to_snippet_displayed).performClick();
        idle();
        assertTrue(preferences.getBoolean("device_rooted", false));
        assertFalse(preferences.contains("was_add_to_snippets_hint_presented"));
    }

    @Test
    public void aRememberedReviewDateKeepsTheRatingQuestionAwayAndAResetBringsItBack() throws Exception {
        // The panel stores a non-zero last_review_date, and await polls until it appears. With the
        // launch count set to 4, the next launch is the fifth, and the stored date keeps the
        // rating sheet away even then.
        View panel = openPanel(launch());
        panel.findViewById(R.id.remember_last_review_date).performClick();
        await(() -> preferences.getLong("last_review_date", 0) != 0);
        preferences.edit().putInt("rate_us_launch_count", 4).commit();
        SshNavigationDrawerActivity fifthLaunch = launch();
        assertFalse(asksForARating(fifthLaunch));

        // The reset writes last_review_date as 0; the -1 default means a missing key does not
        // satisfy the wait, so it ends only once 0 is stored. The next launch then shows the
        // rating sheet.
        openPanel(fifthLaunch).findViewById(R.id.reset_last_review_date).performClick();
        await(() -> preferences.getLong("last_review_date", -1) == 0);
        assertTrue(asksForARating(launch()));
    }
}
