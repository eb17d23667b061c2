/*
 * Exercises the vault database through its content provider and the DB adapters from
 * AppDependencies. The pattern repeats per table. add returns the local id, and editByLocalId
 * takes that id as an int and stores the changed model. markItemAsDeleted sets STATUS_DELETED but
 * keeps the row readable by local id, and getItemListWhichNotDeleted leaves such rows out.
 * removeItemByLocalId deletes the row, so getItemByLocalId returns null. Beyond that it checks
 * group nesting, identities linked to SSH keys and through SSH configs to hosts, snippet and tag
 * links to host ids, and that a raw remove clause deletes rows outright.
 */
package com.server.auditor.ssh.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.LastConnectionDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VaultStoreTest {

    /**
     * Taken from the application Robolectric creates for this test.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void databaseIsCreatedOnFirstUse() {
        Cursor cursor = resolver.query(SAContentProvider.getTableUri(DBHelper.HOSTS), null, null, null, null);
        assertNotNull(cursor);
        assertEquals(0, cursor.getCount());
        cursor.close();
        // The query above is the first use, and the database file exists after it.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(DBHelper.DATABASE_NAME).exists());
    }

    @Test
    public void hostsInGroupsAreListedEditedAndSoftDeleted() {
        GroupDBAdapter groups = AppDependencies.getInstance().getGroupDbAdapter();
        HostsDBAdapter hosts = AppDependencies.getInstance().getHostsDbAdapter();
        long groupId = groups.add(new GroupDBModel("Prod"));
        // A group constructed with groupId as its parent, nested one level below Prod.
        long subGroupId = groups.add(new GroupDBModel("DB", groupId, null, null));
        HostDBModel web = new HostDBModel("web", "10.0.0.1", groupId, null, null);
        web.setIdOnServer(77L);
        long webId = hosts.add(web);
        hosts.add(new HostDBModel("db", "10.0.0.2", subGroupId, null, null));

        assertEquals("DB", groups.getItemsListByGroupId(groupId).get(0).getTitle());
        // Counts only hosts placed directly in the group: web counts, db sits in the subgroup,
        // giving 1.
        assertEquals(1, hosts.getItemsCountWhichNotDeleted(groupId));
        // Lookup by the server id set above finds the same local row.
        assertEquals(webId, hosts.getItemByRemoteId(77L).getIdInDatabase());

        HostDBModel stored = hosts.getItemsListByGroupId(groupId).get(0);
        stored.setGroupId(null);
        stored.setTitle("frontend");
        // The local id is passed as an int. Clearing the group id moves web to the top level, so
        // the group's host list becomes empty below.
        hosts.editByLocalId((int) stored.getIdInDatabase(), stored);
        assertEquals("frontend", hosts.getItemByLocalId(webId).getTitle());
        assertEquals(0, hosts.getItemsListByGroupId(groupId).size());

        hosts.markItemAsDeleted(webId);
        // After the soft delete only db remains among the listed hosts, while web's row still
        // reads back with STATUS_DELETED. The base-adapter list likewise holds only db's address.
        assertEquals(1, hosts.getItemListWhichNotDeleted().size());
        assertEquals(SyncableModel.STATUS_DELETED, hosts.getItemByLocalId(webId).getStatus());
        assertEquals("10.0.0.2", hosts.getItemsForBaseAdapter().get(0).getHost());

        groups.removeItemByLocalId(subGroupId);
        assertNull(groups.getItemByLocalId(subGroupId));
    }

    @Test
    public void identitiesCarryTheirKeysToHosts() {
        SshKeyDBAdapter keys = AppDependencies.getInstance().getSshKeyDbAdapter();
        IdentityDBAdapter identities = AppDependencies.getInstance().getIdentityDbAdapter();
        long keyId = keys.add(new SshKeyDBModel("laptop", "PRIVATE", "ssh-ed25519 AAAA", null, "ed25519"));
        IdentityDBModel root = new IdentityDBModel("root", "secret", "Root", true);
        root.setSshKeyId(keyId);
        long rootId = identities.add(root);
        // Of the two identities, only root, built with true as the last argument, shows up in the
        // base-adapter list.
        identities.add(new IdentityDBModel("deploy", null, "Per-host", false));

        List<Identity> listed = identities.getItemsForBaseAdapter();
        assertEquals(1, listed.size());
        // root has both a password and an SSH key id set and is listed with Identity.Type.both.
        assertEquals(Identity.Type.both, listed.get(0).getType());
        assertEquals(keyId, identities.getApplicationModel(rootId).getSshKey().getIdInDatabase());
        IdentityDBModel repeat = new IdentityDBModel("root", "secret", "Root", true);
        repeat.setSshKeyId(keyId);
        // A new, unsaved model with the same fields as root counts as a repeat of a stored, not
        // deleted identity.
        assertTrue(identities.checkOnRepeatInNotDeletedItems(repeat));

        // An SSH config with port 2222 and root's identity. The host below refers to it by config
        // id, and the host's properties resolve port, identity and key through it.
        long configId = AppDependencies.getInstance().getSshConfigDbAdapter().add(new SshRemoteConfigDBModel(2222, rootId, null));
        AppDependencies.getInstance().getHostsDbAdapter().add(new HostDBModel("box", "box.example", null, configId, null));
        Host host = AppDependencies.getInstance().getHostsDbAdapter().getItemsForBaseAdapter().get(0);
        assertEquals(Integer.valueOf(2222), host.getSafeSshProperties().getPort());
        assertEquals(keyId, host.getSafeSshProperties().getIdentity().getSshKey().getIdInDatabase());

        assertTrue(keys.isSshKeyExists("laptop"));
        assertEquals("ed25519", keys.getStorageKeysItemListView().get(0).getKeyType());
        IdentityDBModel edited = identities.getItemByLocalId(rootId);
        edited.setSshKeyId(null);
        // Clearing the key id and saving drops the key from root's application model.
        identities.editByLocalId((int) rootId, edited);
        assertNull(identities.getApplicationModel(rootId).getSshKey());
        keys.markItemAsDeleted(keyId);
        assertFalse(keys.isSshKeyExists("laptop"));
        // Once the key is soft-deleted, it is neither found by name nor listed.
        assertTrue(keys.getStorageKeysItemListView().isEmpty());
    }

    @Test
    public void snippetsAndTagsLinkToHosts() {
        SnippetDBAdapter snippets = AppDependencies.getInstance().getSnippetDbAdapter();
        SnippetHostDBAdapter snippetHosts = AppDependencies.getInstance().getSnippetHostDbAdapter();
        long snippetId = snippets.add(new SnippetDBModel("uptime", "uptime", true));
        snippetHosts.add(new SnippetHostDBModel(snippetId, 5L));
        long goneLink = snippetHosts.add(new SnippetHostDBModel(snippetId, 6L));
        snippetHosts.markItemAsDeleted(goneLink);

        // The filter is a raw where clause built from column names and values; here it returns a
        // single link, the one to host 5.
        List<SnippetHostDBModel> links = snippetHosts.getItemList(String.format("%s=%s and %s!=%s", "snippet_id", snippetId, "status", 2));
        assertEquals(1, links.size());
        assertEquals(new SnippetHostDBModel(snippetId, 5L), links.get(0));

        SnippetDBModel snippet = snippets.getItemByLocalId(snippetId);
        snippet.setExpression("uptime -p");
        snippets.editByLocalId((int) snippetId, snippet);
        assertEquals("uptime -p", snippets.getItemByLocalId(snippetId).getExpression());
        snippets.markItemAsDeleted(snippetId);
        assertTrue(snippets.getItemListWhichNotDeleted().isEmpty());

        TagDBAdapter tags = AppDependencies.getInstance().getTagDbAdapter();
        TagHostDBAdapter tagHosts = AppDependencies.getInstance().getTagHostDbAdapter();
        long tagId = tags.add(new TagDBModel("linux"));
        tagHosts.add(new TagHostDBModel(tagId, 5L));
        TagDBModel tag = tags.getItemByLocalId(tagId);
        tag.setTitle("debian");
        tags.editByLocalId((int) tagId, tag);
        assertEquals("debian", tags.getItemListWhichNotDeleted().get(0).getTitle());
        // getTagId returns a Long, so the expected value is boxed for assertEquals.
        assertEquals(Long.valueOf(tagId), tagHosts.getItemList("tag_id = " + tagId).get(0).getTagId());

        tagHosts.remove("host_id == 5");
        snippetHosts.remove("host_id == 5");
        assertTrue(tagHosts.getItemList(null).isEmpty());
        // remove takes a raw clause and deletes matching rows: the tag link to host 5 is gone. Of
        // the snippet links, only the soft-deleted one to host 6 is left, which shows
        // getItemList(null) also returns soft-deleted rows.
        assertEquals(1, snippetHosts.getItemList(null).size());
        tags.markItemAsDeleted(tagId);
        assertTrue(tags.getItemListWhichNotDeleted().isEmpty());
    }

    @Test
    public void portForwardingRulesAreStoredEditedAndSoftDeleted() {
        PFRulesDBAdapter rules = AppDependencies.getInstance().getPfRulesDbAdapter();
        long ruleId = rules.add(new RuleDBModel(1L, "L", "db tunnel", "127.0.0.1", 5432, "db.internal", 5432));
        RuleDBModel rule = rules.getItemByLocalId(ruleId);
        assertEquals("db.internal", rule.getHost());
        rule.setLocalPort(15432);
        rules.editByLocalId((int) ruleId, rule);
        // The edited local port, 15432, is read back from the list of rows not deleted.
        assertEquals(15432, rules.getItemListWhichNotDeleted().get(0).getLocalPort());
        rules.markItemAsDeleted(ruleId);
        assertTrue(rules.getItemListWhichNotDeleted().isEmpty());
        rules.removeItemByLocalId(ruleId);
        // A row already soft-deleted can still be removed outright.
        assertNull(rules.getItemByLocalId(ruleId));
    }

    @Test
    public void knownHostsAndHistoryAreStoredEditedAndSoftDeleted() {
        KnownHostsDBAdapter knownHosts = AppDependencies.getInstance().getKnownHostsDbAdapter();
        long knownId = knownHosts.add(new KnownHostsDBModel("example.org", "ssh-ed25519 AAAA"));
        long oldId = knownHosts.add(new KnownHostsDBModel("old.example.org", "ssh-rsa BBBB"));
        KnownHostsDBModel known = knownHosts.getItemByLocalId(knownId);
        known.setPublicKey("ssh-ed25519 CCCC");
        knownHosts.editByLocalId((int) knownId, known);
        knownHosts.markItemAsDeleted(oldId);
        List<KnownHostsDBModel> list = knownHosts.getItemListWhichNotDeleted();
        assertEquals(1, list.size());
        assertEquals("ssh-ed25519 CCCC", list.get(0).getPublicKey());
        // The base-adapter list reports example.org, the one known host left after old.example.org
        // was soft-deleted.
        assertEquals("example.org", knownHosts.getItemsForBaseAdapter().get(0).getHostname());

        LastConnectionDBAdapter history = AppDependencies.getInstance().getLastConnectionDbAdapter();
        // An entry built from 3L, a connection type and a timestamp string; only the type is
        // edited below.
        long entryId = history.add(new LastConnectionDBModel(3L, "ssh", "2024-05-01T10:00:00"));
        LastConnectionDBModel entry = history.getItemByLocalId(entryId);
        entry.setConnectionType("mosh");
        history.editByLocalId((int) entryId, entry);
        assertEquals("mosh", history.getItemListWhichNotDeleted().get(0).getConnectionType());
        history.markItemAsDeleted(entryId);
        assertTrue(history.getItemListWhichNotDeleted().isEmpty());
    }
}
