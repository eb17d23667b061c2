/*
 * Tests the update prompt the main screen opens when the cloud reports the app as outdated. The
 * drawer activity receives a service callback with code 490 and an outdated message, and the
 * prompt is built from the intent it starts. The install button opens the website link until a
 * package named for Google Play services is registered, and then opens the store page for the
 * app's package. Logout clears the signed-in state and finishes the prompt.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cloud refuses the app as too old: the main screen opens the update prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateInfoTest extends PlanScreens {

    @Test
    public void installOpensTheWebsiteOrTheStorePageAndLogoutLogsOut() {
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        Bundle outdated = new Bundle();
        outdated.putString("bundle_action", "action_full_sync");
        outdated.putString("bundle_outdated_message", "Please update");
        // Code 490 and the bundle, whose action is a full sync and which carries an outdated
        // message, are handed to the drawer's service callback. The prompt is then built from the
        // intent that awaitStarted reads back.
        activity.onServiceCallback(490, outdated);
        UpdateInfoActivity prompt = Robolectric.buildActivity(UpdateInfoActivity.class,
                awaitStarted(activity, UpdateInfoActivity.class)).setup().get();

        prompt.findViewById(R.id.install_update_button).performClick();
        idle();
        assertEquals(prompt.getString(R.string.update_website_link), shadowOf(prompt).getNextStartedActivity().getDataString());

        // Registering a package with the Play services name in the shadow package manager changes
        // the same button's target to the store page.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        prompt.findViewById(R.id.install_update_button).performClick();
        idle();
        Intent store = shadowOf(prompt).getNextStartedActivity();
        assertEquals("market://details?id=" + prompt.getPackageName(), store.getDataString());

        // Pressing logout must clear the logged-in state and finish the prompt.
        prompt.findViewById(R.id.logout_button).performClick();
        idle();
        assertFalse(AppSettings.getInstance().isLoggedIn());
        assertTrue(prompt.isFinishing());
    }
}
