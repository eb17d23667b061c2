/*
 * Checks the singleton AppDependencies against the Robolectric database. Known-host lines come
 * only from entries not deleted through the API adapter. The known-hosts file sits in the cache
 * directory and is emptied rather than removed. Host edits and deletions made through
 * HostsApiAdapter show up in the bulk adapter as updated payloads and deleted server ids.
 */
package com.server.auditor.ssh.client.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostsApiAdapter;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class AppDependenciesTest {

    @Before
    public void setUp() {
        // Installed before each test so every AppDependencies call in it runs with the keystore
        // provider in place.
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void knownHostLinesComeFromTheDatabaseAndTheFileIsCleared() throws IOException {
        AppDependencies dependencies = AppDependencies.getInstance();
        KnownHostsDBAdapter db = dependencies.getKnownHostsDbAdapter();
        db.add(new KnownHostsDBModel("example.org", "ssh-ed25519 AAAAC3Nza"));
        KnownHostsDBModel gone = new KnownHostsDBModel("old.example.org", "ssh-rsa AAAAB3Nza");
        // The second entry gets a server id and is then deleted through the API adapter; the
        // assertion below shows it no longer contributes a line.
        gone.setIdOnServer(7L);
        db.add(gone);
        dependencies.getKnownHostsApiAdapter().deleteItem(gone);

        String[] lines = dependencies.getKnownHostLines();
        // Each line is the hostname and the key joined by one space.
        assertArrayEquals(new String[]{"example.org ssh-ed25519 AAAAC3Nza"}, lines);

        File file = dependencies.getKnownHostsFile();
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), file.getParentFile());
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(lines[0] + "\n");
        }
        assertTrue(file.length() > 0);

        // clearKnownHosts is static and truncates: the file stays, with length 0.
        AppDependencies.clearKnownHosts();
        assertTrue(file.exists());
        assertEquals(0, file.length());
    }

    @Test
    public void hostEditsAreUploadedAndSoftDeletesGoUpAsDeletions() {
        AppDependencies dependencies = AppDependencies.getInstance();
        HostsDBAdapter db = dependencies.getHostsDbAdapter();
        HostsApiAdapter api = dependencies.getHostsApiAdapter();
        BulkApiAdapter<HostBulk, HostDBModel> bulk = dependencies.getHostBulkApiAdapter();
        // Both hosts are stored as synced, so the bulk adapter starts with nothing to upload, as
        // the two checks below confirm.
        HostDBModel edited = syncedHost(db, "web", "10.0.0.5", 42L);
        HostDBModel deleted = syncedHost(db, "db", "10.0.0.9", 43L);
        assertTrue(bulk.getUpdatedItems().isEmpty());
        assertTrue(bulk.getDeletedItemIds().isEmpty());

        edited.setAddress("10.0.0.6");
        api.putItem(edited);
        // putItem marks the edited row updated and deleteItem marks the other deleted. The deleted
        // row stays in the table, readable by local id.
        api.deleteItem(deleted);

        assertEquals(SyncableModel.STATUS_UPDATED, db.getItemByLocalId(edited.getIdInDatabase()).getStatus());
        assertEquals(SyncableModel.STATUS_DELETED, db.getItemByLocalId(deleted.getIdInDatabase()).getStatus());
        assertFalse(db.getItemListWhichNotDeleted().isEmpty());

        List<HostBulk> updated = bulk.getUpdatedItems();
        assertEquals(1, updated.size());
        // The payload carries the server id 42 as id, the local row id as local_id, and the host
        // fields as a JSON string in content, which is parsed a second time below.
        JsonObject payload = JsonParser.parseString(AppRegistry.INSTANCE.getSerializer().toJson(updated.get(0))).getAsJsonObject();
        assertEquals(42L, payload.get("id").getAsLong());
        assertEquals(edited.getIdInDatabase(), payload.get("local_id").getAsLong());
        JsonObject content = JsonParser.parseString(payload.get("content").getAsString()).getAsJsonObject();
        assertEquals("10.0.0.6", content.get("address").getAsString());
        // Deletions are reported by server id, 43 here, not by local id.
        assertEquals(Collections.singletonList(43L), bulk.getDeletedItemIds());
    }

    private static HostDBModel syncedHost(HostsDBAdapter db, String title, String address, long idOnServer) {
        HostDBModel host = new HostDBModel(title, address, null, null, null);
        host.setIdOnServer(idOnServer);
        host.setStatus(SyncableModel.STATUS_SYNCED);
        db.add(host);
        return host;
    }
}
