/*
 * Exercises the screen that the group editor opens to pick how a shared group's credentials are
 * shared, and the sync that applies the chosen mode. setUp starts the cloud server, signs in, and
 * stores a shared group named Prod with two hosts; only one of them has an SSH config, and that
 * config points at an identity. chooseModeOfProd opens the main screen and captures the intent the
 * editor starts for a result. open builds the sharing screen from that intent, and the same intent
 * is reused for each mode and for returning the result to the main screen. Helpers come from
 * GroupSharingTest, and tearDown stops the server after each test.
 */
package com.server.auditor.ssh.client.navigation;

import static com.server.auditor.ssh.client.navigation.GroupSharingTest.await;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.idle;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.row;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.signedIn;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.syncAfter;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.app.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;



import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CredentialsSharingTest {

    private CloudServer server;
    private CloudServer.Account account;
    private SshNavigationDrawerActivity main;
    /**
     * Local id of the group, returned by the adapter's add and expected back in the result's
     * groupId extra.
     */
    private long prod;
    private final AppDependencies app = AppDependencies.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new CloudServer().start();
        account = signedIn(server);
        GroupDBModel group = new GroupDBModel("Prod");
        group.setShared(true);
        prod = app.getGroupDbAdapter().add(group);
        long root = app.getIdentityDbAdapter().add(new IdentityDBModel("root", "secret", "root", true));
        // Port 22 with the root identity's id; only the web host uses this config, and db has
        // none.
        long config = app.getSshConfigDbAdapter().add(new SshRemoteConfigDBModel(22, root, null));
        app.getHostsDbAdapter().add(new HostDBModel("web", "10.0.0.1", prod, config, null));
        app.getHostsDbAdapter().add(new HostDBModel("db", "10.0.0.2", prod, null, null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The account's profile, as the app fetches it, names its team. */
    private CloudServer.Team teamFetched() throws Exception {
        // The team is created on the server first, and then the profile is fetched so the app
        // learns the team before any mode is chosen.
        CloudServer.Team team = server.createTeam("Ops", account);
        syncAfter(() -> app.getSyncServiceHelper().getUserProfile());
        return team;
    }

    /** The group editor's "credentials sharing" on Prod. */
    private Intent chooseModeOfProd() {
        main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        idle();
        // The row is found by its label in the main content, and the long press must come before
        // the sharing mode button is looked up.
        row(main.findViewById(R.id.content_frame), "Prod").performLongClick();
        idle();
        main.findViewById(R.id.sharing_mode_button).performClick();
        // The captured intent is later passed to receiveResult, so it must be the one the main
        // screen started for a result.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static CredentialsSharingActivity open(Intent intent) {
        CredentialsSharingActivity activity = Robolectric.buildActivity(CredentialsSharingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static View root(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void eachModeEndsOnTheSuccessScreenWithItsResultAndBackCancels() throws Exception {
        CloudServer.Team team = teamFetched();
        Intent intent = chooseModeOfProd();
        // Pairs of option layout and the result code that the success screen returns: share 1000,
        // do not share 1001, multikey 1002.
        int[][] picks = {{R.id.share_layout, 1000}, {R.id.do_not_share_layout, 1001}, {R.id.multikey_layout, 1002}};
        for (int[] pick : picks) {
            // Each mode gets a new screen built from the same intent.
            CredentialsSharingActivity sharing = open(intent);
            assertNotNull(shown(root(sharing), "Prod"));
            // The summary counts both hosts of the group.
            assertNotNull(shown(root(sharing), "2 hosts"));
            sharing.findViewById(pick[0]).performClick();
            idle();
            sharing.findViewById(R.id.share_button).performClick();
            await(() -> shown(root(sharing), "Prod is shared") != null);
            // Back on the success screen finishes with the mode's code, not with a cancel.
            sharing.onBackPressed();
            idle();
            assertEquals(pick[1], shadowOf(sharing).getResultCode());
            assertEquals(prod, shadowOf(sharing).getResultIntent().getLongExtra("groupId", -1L));
        }
        // Back before anything is picked cancels.
        CredentialsSharingActivity cancelled = open(intent);
        cancelled.onBackPressed();
        idle();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        // sharing the credentials: the group's identity goes to the team with it
        AppSettings.getInstance().getPreferences().edit().putBoolean("sync_identities", true).commit();
        // Delivers the share result to the main screen; syncAfter returns the sync's status,
        // expected to be 200.
        assertEquals(200, syncAfter(() -> shadowOf(main).receiveResult(intent, 1000, new Intent().putExtra("groupId", prod))));
        // Exactly one link, because only the web host's config references an identity.
        assertEquals(1, server.sharedObjects(team, "sharedsshconfigidentity_set").size());
        assertEquals("credentials_sharing", app.getGroupDbAdapter().getItemByLocalId(prod).getSharingMode());
        assertEquals(1, server.sharedObjects(team, "identity_set").size());
    }

    @Test
    public void multikeyForAnAccountNotEligibleShowsWhatItNeedsAndLearnMoreOpensTheLink() throws Exception {
        // teamFetched is not called here, so the account has no team and multikey is not
        // available.
        CredentialsSharingActivity sharing = open(chooseModeOfProd());
        sharing.findViewById(R.id.multikey_layout).performClick();
        idle();
        sharing.findViewById(R.id.share_button).performClick();
        await(() -> sharing.findViewById(R.id.learn_more_button) != null);
        String link = sharing.getString(R.string.credentials_sharing_link_learn_more_multikey);

        sharing.findViewById(R.id.learn_more_button).performClick();
        idle();
        // Nothing resolves the link yet, so the button shows the address in a dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(link, shadowOf(dialog).getMessage().toString());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers a resolver for exactly this VIEW intent, so the second tap starts it.
        shadowOf(sharing.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        sharing.findViewById(R.id.learn_more_button).performClick();
        idle();
        Intent opened = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }
}
