/*
 * Tests the group and snippet sharing pickers that the Hosts section's menu opens. Before each
 * test a CloudServer starts and the signed-in account gets a team named "Ops". Each test stores
 * local records and opens a picker through openFromHostsMenu. It then picks items and shares them
 * through syncAfter from GroupSharingTest, and checks that the picker returns RESULT_OK and that
 * only the picked records are marked shared.
 */
package com.server.auditor.ssh.client.fragments.sharing;

import static com.server.auditor.ssh.client.navigation.GroupSharingTest.idle;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.row;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.signedIn;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.syncAfter;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SharingPickersTest {

    /**
     * A fresh server is started per test in setUp and stopped in tearDown.
     */
    private CloudServer server;
    /**
     * The AppDependencies singleton gives access to the same database adapters the app's screens
     * write to.
     */
    private final AppDependencies app = AppDependencies.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new CloudServer().start();
        server.createTeam("Ops", signedIn(server));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The Hosts section's menu item, and the screen it opens. */
    private static FragmentNavigationContainerActivity openFromHostsMenu(int item, String action) {
        // Robolectric records a started activity without launching it. So this helper takes the
        // recorded intent, checks its action, and builds FragmentNavigationContainerActivity from
        // it by hand. The idle calls let the menu and then the picker finish their queued setup
        // work.
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        idle();
        shadowOf(main).clickMenuItem(item);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        FragmentNavigationContainerActivity picker = Robolectric.buildActivity(FragmentNavigationContainerActivity.class, intent).setup().get();
        idle();
        return picker;
    }

    @Test
    public void searchNarrowsTheGroupsPicksEnableShareAndShareSharesThePicked() throws Exception {
        // Two groups are stored so the test can show that the one not picked stays unshared.
        long prod = app.getGroupDbAdapter().add(new GroupDBModel("Prod"));
        long staging = app.getGroupDbAdapter().add(new GroupDBModel("Staging"));
        FragmentNavigationContainerActivity picker = openFromHostsMenu(R.id.share_groups, "multipleGroupSharingFeature");
        View list = picker.findViewById(R.id.pick_groups_list);
        View share = picker.findViewById(R.id.share_groups_button);
        // Share starts disabled because nothing is picked yet.
        assertFalse(share.isEnabled());

        ((EditText) picker.findViewById(R.id.query_input)).setText("pro");
        // The lowercase query "pro" keeps "Prod" and drops "Staging", so the filter matches "Prod"
        // without regard to letter case.
        idle();
        assertNull(shown(list, "Staging"));
        // Clicking a row toggles its pick. The first click enables Share, the second unpicks it
        // and disables Share again, and the third picks it again before sharing.
        row(list, "Prod").performClick();
        idle();
        assertTrue(share.isEnabled());
        row(list, "Prod").performClick();
        idle();
        assertFalse(share.isEnabled());
        row(list, "Prod").performClick();
        idle();
        syncAfter(share::performClick);
        // The picker finishes itself once sharing is done.
        assertTrue(picker.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Only "Prod" was picked, so it alone is marked shared while "Staging" is left as stored.
        assertTrue(app.getGroupDbAdapter().getItemByLocalId(prod).isShared());
        assertFalse(app.getGroupDbAdapter().getItemByLocalId(staging).isShared());
    }

    @Test
    public void theSnippetsPickerListsTheSnippetsAndSharesThePicked() throws Exception {
        // Two snippets are stored, and only "deploy" is picked below.
        long deploy = app.getSnippetDbAdapter().add(new SnippetDBModel("deploy", "make deploy", false));
        long backup = app.getSnippetDbAdapter().add(new SnippetDBModel("backup", "tar czf b.tgz .", false));
        FragmentNavigationContainerActivity picker = openFromHostsMenu(R.id.share_snippets, "snippetSharingFeature");
        // The unpicked "backup" snippet is still listed, so the list shows every stored snippet
        // and not just picked ones.
        assertTrue(shown(picker.findViewById(R.id.snippets_list), "backup") != null);

        shown(picker.findViewById(R.id.snippets_list), "deploy").performClick();
        syncAfter(picker.findViewById(R.id.share_button)::performClick);
        assertTrue(picker.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(app.getSnippetDbAdapter().getItemByLocalId(deploy).isShared());
        assertFalse(app.getSnippetDbAdapter().getItemByLocalId(backup).isShared());
    }
}
