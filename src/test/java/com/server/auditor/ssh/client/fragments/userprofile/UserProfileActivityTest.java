package com.server.auditor.ssh.client.fragments.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.applock.ApiKeyStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    private ActivityController<UserProfileActivity> controller;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().getKeyValueStorage(),
                new ApiKey("ada@example.com", "key", "salt", "hmac"));
        controller = Robolectric.buildActivity(UserProfileActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheSignedInAccount() {
        UserProfileActivity activity = controller.get();
        assertEquals("Not synced yet", ((TextView) activity.findViewById(R.id.syncTimeTextView)).getText().toString());

        // The account page opens for the stored account; with no browser its address is shown.
        activity.findViewById(R.id.link_to_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("ada@example.com"));
    }

    @Test
    public void logoutClearsTheStoredKey() throws InterruptedException {
        UserProfileActivity activity = controller.get();
        activity.findViewById(R.id.buttonLogout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The logout call runs on the sync thread and answers on the main thread.
        for (int i = 0; i < 200 && AppSettings.getInstance().getApiKey() != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(AppSettings.getInstance().getApiKey());
        assertTrue(activity.isFinishing());
    }
}
