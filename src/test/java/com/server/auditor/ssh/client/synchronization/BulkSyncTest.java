/*
 * Runs the app's sync helper under Robolectric against a local CloudServer reached over HTTP.
 * setUp starts that server, points RetrofitHelper's base URL property at it, creates an account
 * and saves its API key, then registers a listener that records every result code and Bundle. Each
 * call goes through run, which clears those records, triggers the call, and awaitResult idles the
 * main looper until a code arrives. Tests cover encrypted upload and download, deletions from the
 * server, an object that fails to decrypt, a refused edit resolved through the merge issue dialog,
 * paged history, device and account calls, and a rejected key.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.applock.ApiKeyStorage;
import com.server.auditor.ssh.client.crypto.AesCipher;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.crypto.CryptoParams;
import com.server.auditor.ssh.client.crypto.KeySyncClient;
import com.server.auditor.ssh.client.crypto.RsaCipher;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.LastConnectionDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.utils.mergeissue.MergeIssueResolver;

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

import javax.crypto.KeyGenerator;

import standin.cloud.CloudServer;
import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class BulkSyncTest {

    private CloudServer server;
    private CloudServer.Account account;
    private AppDependencies app;
    /**
     * Filled by the sync listener in pairs, result Bundle and result code at the same index, and
     * emptied by run before each call.
     */
    private final List<Bundle> results = new ArrayList<>();
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        server = new CloudServer().start();
        // Set before any sync call is made in the test.
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, server.baseUrl());
        account = server.createAccount("user@example.com");
        signIn(account.apiKey);
        app = AppDependencies.getInstance();
        // codes[0] is what awaitResult returns; results[0] carries the Bundle some tests read.
        app.getSyncServiceHelper().addListener((code, data) -> {
            codes.add(code);
            results.add(data);
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The account holds a key set; signing in gave the session its key, and the profile fetch
     * brings the key set, which turns on encrypted sync.
     */
    private CipherWrapper keySetArrives() throws Exception {
        // A new AES secret key goes into settings first, because the private key below is
        // encrypted with an AesCipher.
        AppSettings.getInstance().setSecretKey(KeyGenerator.getInstance("AES").generateKey());
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        KeySyncClient client = new KeySyncClient();
        client.setApiKey(AppSettings.getInstance().getApiKey());
        // The RSA public key and the encrypted private key are posted as the account's key set.
        client.postMyEncryptedKeySet(new EncryptedPersonalKeySet(CryptoParams.KeyEncoder.encode(pair.getPublic().getEncoded()),
                CryptoParams.KeyEncoder.encode(new AesCipher(new CryptoParams()).encrypt(pair.getPrivate().getEncoded()))));
        // Fetching the profile brings that key set to the app.
        assertEquals(200, run(() -> app.getSyncServiceHelper().getUserProfile()));
        // Tests use this cipher to encrypt objects they put on the server and to decrypt what the
        // app uploaded.
        return new CipherWrapper(new AesCipher(new CryptoParams()), true);
    }

    @Test
    public void fullSyncUploadsHostInGroupEncryptedAndMarksRowsSynced() throws Exception {
        CipherWrapper cipher = keySetArrives();
        // postItem stores the row locally; the host points at the group by its local id.
        long groupId = app.getGroupApiAdapter().postItem(new GroupDBModel("Prod"));
        long hostId = app.getHostsApiAdapter().postItem(new HostDBModel("web", "10.0.0.1", groupId, null, null));

        assertEquals(200, fullSync());

        GroupDBModel group = app.getGroupDbAdapter().getItemByLocalId(groupId);
        HostDBModel host = app.getHostsDbAdapter().getItemByLocalId(hostId);
        assertEquals(SyncableModel.STATUS_SYNCED, host.getStatus());
        assertEquals(SyncableModel.STATUS_SYNCED, group.getStatus());
        JsonObject stored = server.objects(account, "host_set").get(0);
        // The host's stored id and its group reference must both match the server ids written back
        // into the local rows.
        assertEquals((long) host.getIdOnServer(), stored.get("id").getAsLong());
        assertEquals((long) group.getIdOnServer(), stored.getAsJsonObject("group").get("id").getAsLong());
        // The address may appear only inside the encrypted content, never in it as plain text.
        assertFalse(stored.get("content").getAsString().contains("10.0.0.1"));
        assertTrue(cipher.decrypt(stored.get("content").getAsString()).contains("10.0.0.1"));
        // A successful sync leaves a non-empty last_sync_datetime.
        assertNotEquals("", AppSettings.getInstance().getPreferences().getString("last_sync_datetime", ""));
    }

    @Test
    public void fullSyncBringsServerObjectsDecryptedAndServerDeletionsRemoveRows() throws Exception {
        // Turned on before the sync; this test expects identities and keys to arrive.
        AppSettings.getInstance().getPreferences().edit().putBoolean("sync_identities", true).apply();
        CipherWrapper cipher = keySetArrives();
        // Objects are chained by server id: the identity's ssh_key refers to the key, and the link
        // below refers to both the shared identity and the config.
        long keyId = server.putObject(account, "sshkeycrypt_set", object(cipher, "{\"label\":\"deploy key\",\"private_key\":\"PRIV\"}"));
        JsonObject identity = object(cipher, "{\"label\":\"root\",\"username\":\"admin\",\"password\":\"pw\"}");
        identity.add("ssh_key", reference(keyId));
        server.putObject(account, "identity_set", identity);
        long hostRemoteId = server.putObject(account, "host_set", object(cipher, "{\"label\":\"db\",\"address\":\"10.0.0.9\"}"));
        // A credential the team shares, with the team key, and the config it is shared for.
        JsonObject shared = object(new CipherWrapper(new RsaCipher(new CryptoParams()), true), "{\"label\":\"team\",\"username\":\"deploy\"}");
        shared.addProperty("shared", true);
        JsonObject link = new JsonObject();
        link.add("identity", reference(server.putObject(account, "identity_set", shared)));
        link.add("ssh_config", reference(server.putObject(account, "sshconfig_set", object(cipher, "{\"port\":22}"))));
        server.putObject(account, "sharedsshconfigidentity_set", link);

        assertEquals(200, fullSync());

        HostDBModel host = app.getHostsDbAdapter().getItemByRemoteId(hostRemoteId);
        assertEquals("10.0.0.9", host.getAddress());
        // Index 0 is the account's own identity ("admin") and index 1 the shared one ("deploy").
        IdentityDBModel stored = app.getIdentityDbAdapter().getItemListWhichNotDeleted().get(0);
        assertEquals("admin", stored.getUsername());
        assertEquals("deploy", app.getIdentityDbAdapter().getItemListWhichNotDeleted().get(1).getUsername());
        assertEquals(1, app.getSharedSshConfigIdentityDbAdapter().getItemList(null).size());
        // The identity's local key id must resolve to the downloaded key.
        assertEquals("deploy key", app.getSshKeyDbAdapter().getItemByLocalId(stored.getSshKeyId()).getLabel());

        server.deleteObject(account, "host_set", hostRemoteId);
        assertEquals(200, fullSync());
        // A second sync removes the host deleted on the server, while both identities stay.
        assertNull(app.getHostsDbAdapter().getItemByRemoteId(hostRemoteId));
        assertEquals(2, app.getIdentityDbAdapter().getItemListWhichNotDeleted().size());
    }

    @Test
    public void anObjectThatDoesNotDecryptEndsTheSyncWithItsErrorAndALaterSyncRuns() throws Exception {
        keySetArrives();
        JsonObject plain = new JsonObject();
        // Content that was never encrypted cannot be decrypted during sync.
        plain.addProperty("content", "hostSavedInPlainTextNotEncrypted");
        long remoteId = server.putObject(account, "host_set", plain);

        assertEquals(SyncServiceHelper.RESULT_NETWORK_ERROR, fullSync());
        // The default of true makes this fail if the flag is missing as well as if it was left
        // set.
        assertFalse(AppSettings.getInstance().getPreferences().getBoolean("sync_in_progress", true));

        server.deleteObject(account, "host_set", remoteId);
        // With the bad object gone, the next sync runs and succeeds, so the failure left nothing
        // blocking.
        assertEquals(200, fullSync());
    }

    @Test
    public void refusedObjectIsDeletedWithItsLinksThroughTheMergeIssueDialogAndSyncRuns() {
        // No key set arrives in this test; the first sync just puts the group, host, tag and tag
        // link on the server.
        long groupId = app.getGroupApiAdapter().postItem(new GroupDBModel("Prod"));
        long hostId = app.getHostsApiAdapter().postItem(new HostDBModel("web", "10.0.0.1", groupId, null, null));
        long tagId = app.getTagApiAdapter().postItem(new TagDBModel("prod"));
        app.getTagHostApiAdapter().postItem(new TagHostDBModel(tagId, hostId));
        assertEquals(200, fullSync());
        // The group goes on another device; this device still names it in the host it edits.
        server.deleteObject(account, "group_set", app.getGroupDbAdapter().getItemByLocalId(groupId).getIdOnServer());
        HostDBModel host = app.getHostsDbAdapter().getItemByLocalId(hostId);
        host.setTitle("web-1");
        app.getHostsApiAdapter().putItem(host);

        // The server refuses the edit with 400 because the host still names the deleted group.
        assertEquals(400, fullSync());

        // A bare Activity hosts the dialog; the error model comes from the Bundle of the refused
        // sync.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MergeIssueResolver resolver = new MergeIssueResolver();
        resolver.showMergeIssueDialog(activity, results.get(0).getParcelable("bad_request_error_model"), app.getSyncServiceHelper());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // a second refusal while the first dialog is open opens no second one
        resolver.showMergeIssueDialog(activity, results.get(0).getParcelable("bad_request_error_model"), app.getSyncServiceHelper());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // Cleared before the click, so awaitResult below sees only the sync started by the dialog.
        codes.clear();
        results.clear();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Resolving deletes the host locally together with its tag links.
        assertNull(app.getHostsDbAdapter().getItemByLocalId(hostId));
        assertTrue(app.getTagHostDbAdapter().getItemList("host_id = " + hostId).isEmpty());
        // awaitResult is used instead of run because the dialog has already started the sync.
        assertEquals(200, awaitResult());
    }

    @Test
    public void historyPagesLoadAndDeleteAllClearsBothSides() {
        // Twelve server entries, created at seconds 10 to 21 of the same minute.
        for (int i = 0; i < 12; i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("connection_type", "ssh");
            entry.addProperty("created_at", "2024-05-01T10:00:" + (10 + i));
            server.addHistory(account, entry);
        }
        // One local entry not yet on the server.
        app.getLastConnectionDbAdapter().add(new LastConnectionDBModel(null, "ssh", "2024-05-02T10:00:00"));

        assertEquals(200, run(() -> app.getSyncServiceHelper().startHistorySync(null, null)));
        // The first page holds 10 of the server's 12 entries, and has_next says more remain.
        assertEquals(10, app.getLastConnectionCacheDbAdapter().getItemList(null).size());
        assertTrue(results.get(0).getBoolean("has_next"));

        assertEquals(200, run(() -> app.getSyncServiceHelper().startHistorySync(null, 2)));
        // the server's twelve and the device's own entry, sent by the first history sync
        assertEquals(13, app.getLastConnectionCacheDbAdapter().getItemList(null).size());
        // Page 2 is the last one.
        assertFalse(results.get(0).getBoolean("has_next"));

        // Deleting all history returns 204 and empties the server, the cache and the local history
        // list.
        assertEquals(204, run(() -> app.getSyncServiceHelper().deleteAllHistory()));
        assertEquals(0, server.historySize(account));
        assertTrue(app.getLastConnectionCacheDbAdapter().getItemList(null).isEmpty());
        assertTrue(app.getHistoryApiAdapter().getItemListWhichNotDeleted().isEmpty());
    }

    @Test
    public void deviceAndAccountCallsReachTheServer() {
        assertEquals(204, run(() -> app.getSyncServiceHelper().activateDevice()));
        // Activation registers the app's device token with the account.
        assertTrue(account.devices.contains(app.getDeviceToken()));
        assertEquals(204, run(() -> app.getSyncServiceHelper().requestVerifyEmail()));
        assertEquals(1, account.verificationEmails.get());
        assertEquals(200, run(() -> app.getSyncServiceHelper().putSettings(new SASettings())));
        // Putting a default SASettings is expected to leave synchronize_keys_and_passwords true on
        // the server.
        assertTrue(account.settings.get("synchronize_keys_and_passwords").getAsBoolean());
        assertEquals(204, run(() -> app.getSyncServiceHelper().startExperimentalLogout()));
        // Logout removes the registered device.
        assertTrue(account.devices.isEmpty());
    }

    @Test
    public void unauthorizedSyncMarksTheSessionExpired() {
        // Replaces the saved key with a wrong one, so the server answers 401.
        signIn("not-the-key");

        assertEquals(401, fullSync());
        assertTrue(AppSettings.getInstance().isSessionExpired());
    }

    private void signIn(String key) {
        // Saves an ApiKey built from the account's username and salts, with the given key.
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().getKeyValueStorage(),
                new ApiKey(account.username, key, account.salt, account.hmacSalt));
    }

    private int fullSync() {
        return run(() -> app.getSyncServiceHelper().startFullSync());
    }

    /**
     * Lists are cleared first so that the first code recorded after the call is this call's
     * result.
     */
    private int run(Runnable call) {
        codes.clear();
        results.clear();
        call.run();
        return awaitResult();
    }

    /**
     * Runs the main looper until the sync thread reports.
     */
    private int awaitResult() {
        // Polls every 5 ms for up to 10 seconds; idling runs listener callbacks posted to the main
        // thread.
        long deadline = System.currentTimeMillis() + 10_000;
        while (codes.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails if no code arrived before the deadline; otherwise the first code is returned and
        // any later ones are ignored.
        assertFalse("no sync result", codes.isEmpty());
        return codes.get(0);
    }

    private static JsonObject object(CipherWrapper cipher, String content) {
        JsonObject object = new JsonObject();
        // The cipher decides the encryption: the test cipher for account objects, or an RsaCipher
        // for the shared identity.
        object.addProperty("content", cipher.encrypt(content));
        return object;
    }

    private static JsonObject reference(long id) {
        JsonObject reference = new JsonObject();
        // The {"id": n} form the objects use to refer to one another.
        reference.addProperty("id", id);
        return reference;
    }
}
