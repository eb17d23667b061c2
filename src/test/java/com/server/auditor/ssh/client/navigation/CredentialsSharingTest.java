package com.server.auditor.ssh.client.navigation;

import static com.server.auditor.ssh.client.navigation.GroupSharingTest.row;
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
import android.os.Looper;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.applock.ApiKeyStorage;
import com.server.auditor.ssh.client.crypto.AesCipher;
import com.server.auditor.ssh.client.crypto.CryptoParams;
import com.server.auditor.ssh.client.crypto.KeySyncClient;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.KeyGenerator;

import standin.cloud.CloudServer;
import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class CredentialsSharingTest {

    private CloudServer server;
    private CloudServer.Account account;
    private SshNavigationDrawerActivity main;
    private long prod;
    private final AppDependencies app = AppDependencies.getInstance();

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
        server = new CloudServer().start();
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, server.baseUrl());
        account = server.createAccount("owner@example.com");
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().getKeyValueStorage(),
                new ApiKey(account.username, account.apiKey, account.salt, account.hmacSalt));
        GroupDBModel group = new GroupDBModel("Prod");
        group.setShared(true);
        prod = app.getGroupDbAdapter().add(group);
        app.getHostsDbAdapter().add(new HostDBModel("web", "10.0.0.1", prod, null, null));
        app.getHostsDbAdapter().add(new HostDBModel("db", "10.0.0.2", prod, null, null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The account's profile as the app fetches it: a team, and the key set Multikey needs. */
    private void teamWithKeySetFetched() throws Exception {
        server.createTeam("Ops", account);
        AppSettings.getInstance().setSecretKey(KeyGenerator.getInstance("AES").generateKey());
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        KeySyncClient client = new KeySyncClient();
        client.setApiKey(AppSettings.getInstance().getApiKey());
        client.postMyEncryptedKeySet(new EncryptedPersonalKeySet(CryptoParams.KeyEncoder.encode(pair.getPublic().getEncoded()),
                CryptoParams.KeyEncoder.encode(new AesCipher(new CryptoParams()).encrypt(pair.getPrivate().getEncoded()))));
        List<Integer> codes = new ArrayList<>();
        app.getSyncServiceHelper().addListener((code, data) -> codes.add(code));
        app.getSyncServiceHelper().getUserProfile();
        await(() -> !codes.isEmpty());
    }

    /** The group editor's "credentials sharing" on Prod. */
    private Intent chooseModeOfProd() {
        main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        idle();
        row(main.findViewById(R.id.content_frame), "Prod").performLongClick();
        idle();
        main.findViewById(R.id.sharing_mode_button).performClick();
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
        teamWithKeySetFetched();
        Intent intent = chooseModeOfProd();
        int[][] picks = {{R.id.share_layout, 1000}, {R.id.do_not_share_layout, 1001}, {R.id.multikey_layout, 1002}};
        for (int[] pick : picks) {
            CredentialsSharingActivity sharing = open(intent);
            assertNotNull(shown(root(sharing), "Prod"));
            assertNotNull(shown(root(sharing), "2 hosts"));
            sharing.findViewById(pick[0]).performClick();
            idle();
            sharing.findViewById(R.id.share_button).performClick();
            await(() -> shown(root(sharing), "Prod is shared") != null);
            sharing.onBackPressed();
            idle();
            assertEquals(pick[1], shadowOf(sharing).getResultCode());
            assertEquals(prod, shadowOf(sharing).getResultIntent().getLongExtra("groupId", -1L));
        }
        CredentialsSharingActivity cancelled = open(intent);
        cancelled.onBackPressed();
        idle();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        shadowOf(main).receiveResult(intent, 1000, new Intent().putExtra("groupId", prod));
        await(() -> "credentials_sharing".equals(app.getGroupDbAdapter().getItemByLocalId(prod).getSharingMode()));
    }

    @Test
    public void multikeyForAnAccountNotEligibleShowsWhatItNeedsAndLearnMoreOpensTheLink() throws Exception {
        CredentialsSharingActivity sharing = open(chooseModeOfProd());
        sharing.findViewById(R.id.multikey_layout).performClick();
        idle();
        sharing.findViewById(R.id.share_button).performClick();
        await(() -> sharing.findViewById(R.id.learn_more_button) != null);
        String link = sharing.getString(R.string.credentials_sharing_link_learn_more_multikey);

        sharing.findViewById(R.id.learn_more_button).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(link, shadowOf(dialog).getMessage().toString());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(sharing.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        sharing.findViewById(R.id.learn_more_button).performClick();
        idle();
        Intent opened = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }
}
