/*
 * Checks, under Robolectric, the team public key screen reached from the user profile. A local
 * CloudServer holds an owner with two team members, one with a key value and one without, and the
 * owner's API key is stored so the app acts as that account. The test opens UserProfileActivity
 * and follows the intent started by the team keys button into TeamPublicKeyManagementActivity. It
 * then reads each member row through rows, clicks the first row and polls until that row reads
 * Approved.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.applock.ApiKeyStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;
import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class TeamPublicKeysTest {

    /**
     * Set by the test method and stopped in tearDown, so the server does not outlive the test.
     */
    private CloudServer cloud;

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Polls up to 300 times, 10 ms apart, draining the main looper each time (about 3 seconds),
     * until the adapter exists and has items. It then measures and lays out the list and returns
     * one "email: status" string per laid-out row. If the wait runs out, it still returns whatever
     * rows exist, possibly none.
     */
    private static List<String> rows(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // RecyclerView creates no child views without a measure and layout pass, so getChildCount
        // would be zero; the 1000 by 2000 box is large enough for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.member_email)).getText() + ": " + ((TextView) row.findViewById(R.id.status_text)).getText());
        }
        return rows;
    }

    @Test
    public void membersKeysShowTheirStateAndConfirmingOneApprovesIt() throws Exception {
        AndroidKeyStoreProvider.install();
        cloud = new CloudServer().start();
        // Points the app's Retrofit base address at the local server; this has to happen before
        // any activity sends requests.
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, cloud.baseUrl());
        CloudServer.Account owner = cloud.createAccount("owner@example.com");
        // bob gets a key value and eve gets none (null), which the rows later show as a key to
        // confirm and one still awaited.
        cloud.addTeamMember(owner, "bob@example.com", "cHVibGlj");
        cloud.addTeamMember(owner, "eve@example.com", null);
        // Stores the owner's credentials so the profile screen acts as that account.
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().getKeyValueStorage(),
                new ApiKey(owner.username, owner.apiKey, "salt", "hmac"));

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.team_public_keys).performClick();
        // Under Robolectric the click only records the started intent, so the test launches the
        // next activity from it and checks its action first.
        Intent keys = shadowOf(profile).getNextStartedActivity();
        assertEquals("owner_key_management", keys.getAction());

        TeamPublicKeyManagementActivity activity = Robolectric.buildActivity(TeamPublicKeyManagementActivity.class, keys).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(List.of("bob@example.com: Confirm public key", "eve@example.com: Waiting for a public key"), rows(list));
        // Only the member still waiting for a key, the second row, offers the notification email
        // button.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.send_notification_email).getVisibility());

        // Clicking bob's row confirms his key. The result arrives asynchronously, so the loop
        // re-reads the rows until the first ends with Approved or about 3 seconds pass.
        list.getChildAt(0).performClick();
        for (int i = 0; i < 300 && !rows(list).get(0).endsWith("Approved"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(rows(list).toString(), rows(list).contains("bob@example.com: Approved"));
    }
}
