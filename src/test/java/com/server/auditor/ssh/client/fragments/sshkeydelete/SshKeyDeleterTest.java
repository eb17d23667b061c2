/*
 * Deletes an SSH key that has a server id and is used by an identity but by no host, then checks
 * the outcome. The callback fires, the key row remains but carries STATUS_DELETED, no key is
 * listed in storage, and the identity loses its reference to the key.
 */
package com.server.auditor.ssh.client.fragments.sshkeydelete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class SshKeyDeleterTest {

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void deletingASyncedKeyNoHostUsesSoftDeletesItAndDetachesItsIdentity() {
        AppDependencies deps = AppDependencies.getInstance();
        SshKeyDBModel key = new SshKeyDBModel("work", "private", "ssh-rsa AAAA", "", "rsa");
        // A server id marks the key as one the cloud knows about, and the test expects such a key
        // to stay as a row with a deleted status, not to be removed outright.
        key.setIdOnServer(41L);
        long keyId = deps.getSshKeyDbAdapter().add(key);
        IdentityDBModel identity = new IdentityDBModel("root", "", "ops", false);
        identity.setSshKeyId(keyId);
        long identityId = deps.getIdentityDbAdapter().add(identity);

        // A one-element array lets the lambda record the callback, since a Java lambda cannot
        // assign to a local variable.
        boolean[] notified = {false};
        SshKeyDeleter deleter = new SshKeyDeleter(new AlertDialog.Builder(RuntimeEnvironment.getApplication()));
        deleter.setCallback(() -> notified[0] = true);
        deleter.deleteKey(new SshKeyItem((int) keyId, "work", "rsa", false), true);

        assertTrue(notified[0]);
        // The key row can still be read by its local id after deletion, with its status set to
        // deleted.
        assertEquals(SyncableModel.STATUS_DELETED, deps.getSshKeyDbAdapter().getItemByLocalId(keyId).getStatus());
        assertTrue(deps.getSshKeyDbAdapter().getStorageKeysItemListView().isEmpty());
        // The identity itself remains, and only its key reference is cleared to null.
        assertNull(deps.getIdentityDbAdapter().getItemByLocalId(identityId).getSshKeyId());
    }
}
