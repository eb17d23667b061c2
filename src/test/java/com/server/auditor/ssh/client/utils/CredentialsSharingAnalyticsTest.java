/*
 * Opens the credentials sharing screen through Robolectric with a stored group and checks the
 * analytics lines it writes to the log. pickShareCredentials builds the activity from an intent,
 * lets queued main-thread work run, clicks the share option and runs that work again. logged then
 * searches the lines logged under the AnalyticsTracker tag. The test stores a group with two
 * hosts, only one of them linked through its SSH config to an identity, and compares the reported
 * counts with and without a groupId in the intent.
 */
package com.server.auditor.ssh.client.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshConfigIdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.navigation.CredentialsSharingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class CredentialsSharingAnalyticsTest {

    private static void pickShareCredentials(Intent intent) {
        CredentialsSharingActivity sharing = Robolectric.buildActivity(CredentialsSharingActivity.class, intent).setup().get();
        // Runs the tasks the activity queued during setup before the click, so the click meets the
        // screen as set up.
        shadowOf(Looper.getMainLooper()).idle();
        sharing.findViewById(R.id.share_layout).performClick();
        // Runs what the click queued, so the mode event is in the log before the caller asserts on
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean logged(String event) {
        // Matches the whole message exactly, so an expected event must repeat every key=value pair
        // in the logged order.
        return ShadowLog.getLogsForTag("AnalyticsTracker").stream().anyMatch(log -> log.msg.equals(event));
    }

    @Test
    public void theModeChosenIsReportedWithTheGroupsHostsHostsWithoutCredentialsAndSharedItems() {
        AndroidKeyStoreProvider.install();
        AppSettings.getInstance();
        AppDependencies app = AppDependencies.getInstance();
        long prod = app.getGroupDbAdapter().add(new GroupDBModel("Prod"));
        long config = app.getSshConfigDbAdapter().add(new SshRemoteConfigDBModel(22, null, null));
        long identity = app.getIdentityDbAdapter().add(new IdentityDBModel("root", "secret", "root", true));
        // This link gives web's config an identity. db below gets a null config, which the
        // assertion expects as hosts_without_credentials=1.
        app.getSshConfigIdentityDbAdapter().add(new SshConfigIdentityDBModel(config, identity));
        app.getHostsDbAdapter().add(new HostDBModel("web", "10.0.0.1", prod, config, null));
        app.getHostsDbAdapter().add(new HostDBModel("db", "10.0.0.2", prod, null, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CredentialsSharingActivity.class)
                .putExtra("groupName", "Prod").putExtra("hostsCount", 2);

        // Copies the base intent, so the intent used for the second run still has no groupId.
        pickShareCredentials(new Intent(intent).putExtra("groupId", prod));
        // the group, its two hosts, web's settings and identity are shared; the two hosts count again
        assertTrue(logged("sharing_screen_opened items=5"));
        assertTrue(logged("sharing_mode_selected mode=credentials_sharing items=7 hosts_without_credentials=1 credentials=HARD_CREDENTIALS"));

        // a group not stored yet counts nothing
        pickShareCredentials(intent);
        assertTrue(logged("sharing_mode_selected mode=credentials_sharing items=0 hosts_without_credentials=0 credentials=NO_CREDENTIALS"));
    }
}
