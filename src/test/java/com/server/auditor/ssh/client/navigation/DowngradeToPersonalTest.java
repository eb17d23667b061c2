/*
 * A team owner's expired team trial leads to the Basic choice and the downgrade screen, and the
 * team's data ends up re-encrypted as the owner's personal data. The @Before step gives the
 * account a key set: an AES key in settings and an RSA pair whose private half is posted
 * encrypted. It then stores a shared group whose content is RSA-OAEP encrypted with the public
 * half, so the downgrade has to decrypt with the private key and re-encrypt for the personal
 * account. chooseBasic takes the chooser to the downgrade screen. The second test swaps the API
 * base URL through a system property to move between a refused connection, a silent server and the
 * live cloud.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.AesCipher;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.crypto.CryptoParams;
import com.server.auditor.ssh.client.crypto.KeySyncClient;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

import standin.cloud.CloudServer;

/**
 * A team owner's team trial expired; choosing Basic moves the team's shared data into the owner's
 * personal account.
 */
@RunWith(RobolectricTestRunner.class)
public class DowngradeToPersonalTest extends PlanScreens {

    private CloudServer.Team team;

    @Before
    public void expiredTeamTrialWithSharedData() throws Exception {
        // The account's key set: the session's key encrypts its vault, the RSA pair the team's data.
        AppSettings.getInstance().setSecretKey(KeyGenerator.getInstance("AES").generateKey());
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        KeySyncClient client = new KeySyncClient();
        // Posts under the API key the app currently holds in its settings.
        client.setApiKey(AppSettings.getInstance().getApiKey());
        // The public half is uploaded as it is, and the private half is encrypted with AesCipher;
        // the test later decrypts with the same AesCipher construction.
        client.postMyEncryptedKeySet(new EncryptedPersonalKeySet(CryptoParams.KeyEncoder.encode(pair.getPublic().getEncoded()),
                CryptoParams.KeyEncoder.encode(new AesCipher(new CryptoParams()).encrypt(pair.getPrivate().getEncoded()))));
        team = server.startTeamTrial(account, "Ops", 0).team;
        // A second member, so the chooser has a member to list next to the group.
        server.addToTeam(team, server.createAccount("bob@example.com"));
        // The downgrade can read the group only if it decrypts with this same OAEP SHA-256
        // padding.
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        JsonObject group = new JsonObject();
        // The stored content is the Base64 of the RSA ciphertext of the group's JSON, so the label
        // never appears in plain text on the server.
        group.addProperty("content", Base64.getEncoder().encodeToString(rsa.doFinal("{\"label\":\"Prod\"}".getBytes(StandardCharsets.UTF_8))));
        server.putSharedObject(team, "group_set", group);
    }

    /** The chooser's team page lists the team; Basic is confirmed, which opens the downgrade. */
    private Intent chooseBasic(Activity[] chooserHolder) {
        Activity chooser = Robolectric.buildActivity(TermiusTrialExpiredActivity.class,
                startAndSync(TermiusTrialExpiredActivity.class)).setup().get();
        chooserHolder[0] = chooser;
        await(() -> texts(chooser).contains("bob@example.com") && texts(chooser).contains("Prod"));
        // Passing the texts as the message shows what was on screen if the check fails.
        assertTrue(texts(chooser).toString(), texts(chooser).containsAll(Arrays.asList("bob@example.com", "Prod")));
        assertTrue(texts(chooser).contains(chooser.getString(R.string.team_trial_expired_manage_team)));

        ((ViewPager2) chooser.findViewById(R.id.view_pager)).setCurrentItem(0, false);
        await(() -> chooser.findViewById(R.id.basic_plan_group).isShown());
        chooser.findViewById(R.id.basic_plan_button).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return awaitStarted(chooser, DowngradeToPersonalActivity.class);
    }

    @Test
    public void anOwnerChoosingBasicGetsTheTeamDataReEncryptedAsAPersonalAccount() {
        Activity[] chooser = new Activity[1];
        Intent downgrade = chooseBasic(chooser);
        ActivityController<DowngradeToPersonalActivity> controller;
        // rotated before the cloud answers: the rebuilt screen gets the downgrade's end
        synchronized (server) {
            controller = Robolectric.buildActivity(DowngradeToPersonalActivity.class, downgrade).setup();
            // recreate rebuilds the activity, and controller.get() then returns the rebuilt
            // instance.
            controller.recreate();
        }
        DowngradeToPersonalActivity activity = controller.get();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The owner's first personal group must be unshared and no longer carry the label in plain
        // text.
        JsonObject own = server.objects(account, "group_set").get(0);
        assertFalse(own.get("shared").getAsBoolean());
        assertFalse(own.get("content").getAsString().contains("Prod"));
        // Decrypting with the AES wrapper gives back the exact JSON that was RSA-encrypted in
        // setup.
        assertEquals("{\"label\":\"Prod\"}", new CipherWrapper(new AesCipher(new CryptoParams()), true).decrypt(own.get("content").getAsString()));
        assertTrue(server.sharedObjects(team, "group_set").isEmpty());
        // The empty default means this passes whether the key is empty or removed; the second test
        // requires it to be absent.
        assertEquals("", AppSettings.getInstance().getPreferences().getString("expired_screen_type", ""));
        assertFalse(AppSettings.getInstance().getPreferences().contains("key_is_team_owner"));

        // Returns the downgrade's result to the chooser, which then finishes and records that the
        // promo was shown.
        shadowOf(chooser[0]).receiveResult(downgrade, Activity.RESULT_OK, null);
        await(chooser[0]::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser[0]).getResultCode());
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean("IS_TRIAL_PROMO_SHOWED", false));
    }

    @Test
    public void aFailedDowngradeShowsTheErrorScreenATimeoutTheRetryScreenAndRetryFinishesIt() throws Exception {
        Intent downgrade = chooseBasic(new Activity[1]);
        String live = server.baseUrl();
        int closed;
        // The port is bound and then closed at once, so it is very likely to have no listener and
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, "http://127.0.0.1:" + closed + "/");
        // The first request fails at once, so the screen shows the error with a close button.
        DowngradeToPersonalActivity activity = Robolectric.buildActivity(DowngradeToPersonalActivity.class, downgrade).setup().get();
        await(() -> activity.findViewById(R.id.close_button) != null);
        assertTrue(texts(activity).contains(activity.getString(R.string.oops_error)));

        // The cloud answers no more: the request times out.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/");
            activity.findViewById(R.id.retry_button).performClick();
            await(() -> texts(activity).contains(activity.getString(R.string.fetching_account_offline)));
            assertTrue(texts(activity).contains(activity.getString(R.string.fetching_account_offline)));
        }

        // With the live URL back, the retry completes the downgrade.
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, live);
        activity.findViewById(R.id.retry_button).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(AppSettings.getInstance().getPreferences().getString("expired_screen_type", null));
    }
}
