/*
 * Drives UserProfileActivity and the navigation drawer under Robolectric against a local
 * CloudServer with one signed-in account. The tests check the plan the profile fetches, what a
 * paid plan unlocks, the buy flow through BillingHelper, the account link and logout. setUp starts
 * the server, points the app's base address at it and stores the account's API key; tearDown
 * clears the billing products and stops the server. Tests edit the account on the server (plan,
 * devices) before opening screens, because the screens read it when they open. open and await turn
 * the asynchronous fetches into bounded polling of the main looper.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.BuildConfig;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.applock.ApiKeyStorage;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;
import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    /**
     * Created in setUp for every test; tests change the account's fields before opening a screen
     * so the fetched data reflects them.
     */
    private CloudServer server;
    private CloudServer.Account account;

    @Before
    public void setUp() throws Exception {
        // Installed before the API key is saved through the key-value storage.
        AndroidKeyStoreProvider.install();
        server = new CloudServer().start();
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, server.baseUrl());
        account = server.createAccount("ada@example.com");
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().getKeyValueStorage(),
                new ApiKey(account.username, account.apiKey, account.salt, account.hmacSalt));
    }

    @After
    public void tearDown() {
        // Resets the product list set by the buy test so it does not carry into later tests.
        BillingClient.setProducts(null);
        server.stop();
    }

    /**
     * Opens the profile, which fetches the account, and waits until its plan is stored.
     */
    private ActivityController<UserProfileActivity> open() {
        // setup() takes the activity through create, start and resume. The account fetch finishes
        // later, which is why open waits until the user type is stored.
        ActivityController<UserProfileActivity> controller = Robolectric.buildActivity(UserProfileActivity.class).setup();
        await(() -> AppSettings.getInstance().getPreferences().getString("key_account_user_type", null) != null);
        return controller;
    }

    /**
     * Polls the condition up to 500 times, draining the main looper and sleeping 10 ms between
     * checks (about 5 seconds), then drains once more so callbacks posted by the last step run. It
     * returns without failing on timeout, so callers assert afterwards.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheSignedInFreeAccountWhichStaysInactive() {
        UserProfileActivity activity = open().get();
        // A fresh account has no sync time, and its Free plan leaves the profile inactive.
        assertEquals("Not synced yet", ((TextView) activity.findViewById(R.id.syncTimeTextView)).getText().toString());
        assertEquals("Free", AppSettings.getInstance().getPreferences().getString("key_account_user_type", null));
        assertFalse(AppSettings.getInstance().isProfileActive());
        // once the fetched plan is shown, the free plan offers its buy buttons
        activity = open().pause().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Free", ((TextView) activity.findViewById(R.id.premium_title)).getText().toString());
        assertTrue(activity.findViewById(R.id.monthly_subscription_button).isShown());

        // The account page opens for the stored account at the cloud's address; with no browser
        // its address is shown.
        activity.findViewById(R.id.link_to_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        String address = shadowOf(dialog).getMessage().toString();
        assertTrue(address.contains("ada@example.com"));
        // The address must be built from the local server's base address set in setUp, not from
        // the built-in API base URL.
        assertFalse(address, address.contains(BuildConfig.API_BASE_URL));
    }

    @Test
    public void aPaidPlanMakesTheProfileActiveSoSnippetsAndSftpShow() {
        // Set on the server before opening, so the plan the profile fetches is Premium.
        account.plan = "Premium";
        open();
        assertTrue(AppSettings.getInstance().isProfileActive());

        // The onboarding preference is set before building the drawer activity, as in the other
        // drawer tests here.
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
        SshNavigationDrawerActivity drawer = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView navigation = drawer.findViewById(R.id.nav_view);
        assertTrue(navigation.getMenu().findItem(R.id.snippets_nav_item).isVisible());
        assertTrue(navigation.getMenu().findItem(R.id.sftp_nav_item).isVisible());
    }

    @Test
    public void buyStartsWithTheListedPriceAndEndsUnpaid() {
        account.plan = "Trial";
        // Two products with their prices; only the monthly price is checked on screen.
        BillingClient.setProducts(Arrays.asList(new SkuDetails("monthly_v5_9.99", "$9.99"),
                new SkuDetails("annual_v5_99.00", "$99.00")));
        // The screen shows the fetched trial plan, with its buy buttons, once the user comes back to it.
        ActivityController<UserProfileActivity> controller = open().pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        UserProfileActivity activity = controller.get();
        assertEquals("$9.99", ((TextView) activity.findViewById(R.id.monthly_price_value_title)).getText().toString());

        // Takes the BillingHelper held by the activity's view model, so the test inspects the same
        // purchase state the screen uses.
        BillingHelper billing = new ViewModelProvider(activity).get(UserProfileViewModel.class)
                .getBillingHelperMutableLiveData().getValue();
        activity.findViewById(R.id.monthly_subscription_button).performClick();
        // Right after the click the monthly purchase is pending. Once the main looper runs, the
        // purchase ends with no subscription, so both SKUs read null.
        assertEquals("monthly", billing.getPurchaseSku());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(billing.getPurchaseSku());
        assertNull(billing.getSubscriptionSku());
    }

    @Test
    public void logoutLeavesTheServerAndClearsTheStoredKey() {
        // Registers this device's token with the account on the server, so the test can see logout
        // remove it.
        account.devices.add(AppDependencies.getInstance().getDeviceToken());
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // Kept across the logout so the test can check that the drawer's account panel updates
        // afterwards.
        TextView panel = main.findViewById(R.id.sync_panel_account);
        assertEquals("ada@example.com", panel.getText().toString());
        UserProfileActivity activity = open().get();
        activity.findViewById(R.id.buttonLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the logout dialog, which starts the server call.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The logout call runs on the sync thread and answers on the main thread.
        await(() -> AppSettings.getInstance().getApiKey() == null);
        // After logout the stored key is gone, the server lists no devices, the profile is
        // finishing and the drawer panel shows the not-logged-in text.
        assertNull(AppSettings.getInstance().getApiKey());
        assertTrue(account.devices.isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(main.getString(R.string.sync_panel_not_logged_in), panel.getText().toString());
    }
}
