package com.server.auditor.ssh.client.keymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class SshKeyGenActivityTest {

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
    }

    private static void pick(Activity activity, int rowId, int itemId) {
        activity.findViewById(rowId).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void generatedRsaKeyIsStoredWithAnOpenSshPublicKey() throws Exception {
        SshKeyGenActivity activity = Robolectric.buildActivity(SshKeyGenActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.title_gen_key)).setText("laptop");
        pick(activity, R.id.ssh_key_type_layout, R.id.rsa_key_type);
        pick(activity, R.id.ssh_key_size_layout, R.id.rsa_key_size_2048);
        assertEquals("2048", ((TextView) activity.findViewById(R.id.ssh_key_size_value)).getText().toString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.generate));

        long deadline = System.currentTimeMillis() + 60_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<SshKeyDBModel> keys = AppDependencies.getInstance().getSshKeyDbAdapter().getItemListWhichNotDeleted();
        assertEquals(1, keys.size());
        assertTrue(keys.get(0).getPublicKey(), keys.get(0).getPublicKey().matches("ssh-rsa AAAAB3NzaC1yc2EA[A-Za-z0-9+/=]+ laptop"));
        assertTrue(keys.get(0).getPrivateKey().startsWith("-----BEGIN PRIVATE KEY-----"));
    }
}
