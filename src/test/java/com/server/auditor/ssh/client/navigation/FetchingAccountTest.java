/*
 * Checks the screen that waits for a signed-in account's profile. With the API pointed at a dead
 * port it shows the offline message and ignores Back. With a key the cloud refuses, Retry shows an
 * error. With the account's real key, Retry finishes the screen with RESULT_OK and stores the
 * fetched plan. The server, account and helpers are inherited from PlanScreens.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.applock.ApiKeyStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * A signed-in account whose plan is not known yet: the app waits for its profile.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchingAccountTest extends PlanScreens {

    @Test
    public void theWaitForTheAccountFollowsTheProfileFetchAndRetryFetchesItAgain() throws Exception {
        // Kept so the working server can be restored once the offline case is checked.
        String live = server.baseUrl();
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket binds a free loopback port and is closed at the end of the try, so the
            // base URL names a port where nothing is expected to listen and requests should fail
            // to connect.
            System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        FetchingAccountActivity screen = Robolectric.buildActivity(FetchingAccountActivity.class,
                startAndSync(FetchingAccountActivity.class)).setup().get();
        idle();
        assertTrue(texts(screen).contains(screen.getString(R.string.fetching_account_offline)));
        screen.onBackPressed();
        // Back must not leave the screen while the account is still unknown.
        assertFalse(screen.isFinishing());

        // The cloud is reached but refuses the key the device keeps.
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, live);
        // Same username and salts but an API key the server does not hold, so the profile request
        // is reached but refused.
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().getKeyValueStorage(),
                new ApiKey(account.username, "revoked", account.salt, account.hmacSalt));
        screen.findViewById(R.id.retry_button).performClick();
        await(() -> texts(screen).contains(screen.getString(R.string.oops_error)));
        assertTrue(texts(screen).contains(screen.getString(R.string.oops_error)));

        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().getKeyValueStorage(),
                new ApiKey(account.username, account.apiKey, account.salt, account.hmacSalt));
        screen.findViewById(R.id.retry_button).performClick();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The server's default plan for this account comes back as "Free" and is stored under this
        // preference key.
        assertEquals("Free", AppSettings.getInstance().getPreferences().getString("key_account_user_type", null));
    }
}
