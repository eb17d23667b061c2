package com.server.auditor.ssh.client.keymanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalSession;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class SshKeyGenActivityTest {

    private static void pick(Activity activity, int rowId, int itemId) {
        activity.findViewById(rowId).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aKeyGeneratedWhileTheScreenIsStoppedStillClosesItWithItsResult() throws Exception {
        AndroidKeyStoreProvider.install();
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
        ActivityController<SshKeyGenActivity> controller = Robolectric.buildActivity(SshKeyGenActivity.class).setup();
        SshKeyGenActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.title_gen_key)).setText("stopped");
        // a type that takes long enough to generate that the screen stops first
        pick(activity, R.id.ssh_key_type_layout, R.id.rsa_key_type);
        pick(activity, R.id.ssh_key_size_layout, R.id.rsa_key_size_2048);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.generate));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();

        long deadline = System.currentTimeMillis() + 20_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void generatedKeyOfEachTypeSignsInToAServerHoldingItsPublicLine() throws Exception {
        AndroidKeyStoreProvider.install();
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
        List<PublicKey> authorized = new ArrayList<>();
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        KeyPairGenerator hostKeys = KeyPairGenerator.getInstance("EC");
        hostKeys.initialize(256);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKeys.generateKeyPair()));
        // ssh-dss is off by default; this server accepts it as one that allows DSA keys does
        server.setSignatureFactories(new ArrayList<>(server.getSignatureFactories()));
        server.getSignatureFactories().add(BuiltinSignatures.dsa);
        server.setPublickeyAuthenticator((user, key, session) -> "user".equals(user) && authorized.contains(key));
        server.setShellFactory(new ProcessShellFactory("cat", "cat"));
        server.start();
        try {
            int[][] types = {{R.id.ed25519_key_type, 0}, {R.id.rsa_key_type, R.id.rsa_key_size_2048},
                    {R.id.dsa_key_type, R.id.dsa_key_size_1024}, {R.id.ecdsa_key_type, R.id.ecdsa_key_size_384}};
            for (int[] type : types) {
                String title = "key" + type[0];
                SshKeyGenActivity activity = Robolectric.buildActivity(SshKeyGenActivity.class).setup().get();
                ((EditText) activity.findViewById(R.id.title_gen_key)).setText(title);
                pick(activity, R.id.ssh_key_type_layout, type[0]);
                if (type[1] != 0) {
                    pick(activity, R.id.ssh_key_size_layout, type[1]);
                }
                ((EditText) activity.findViewById(R.id.generate_passphrase)).setText("pass phrase");
                ((CheckBox) activity.findViewById(R.id.check_box_save_passphrase)).setChecked(true);
                activity.onOptionsItemSelected(new RoboMenuItem(R.id.generate));
                long deadline = System.currentTimeMillis() + 60_000;
                while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

                SshKeyDBModel key = null;
                for (SshKeyDBModel stored : AppDependencies.getInstance().getSshKeyDbAdapter().getItemListWhichNotDeleted()) {
                    key = title.equals(stored.getLabel()) ? stored : key;
                }
                authorized.add(AuthorizedKeyEntry.parseAuthorizedKeyEntry(key.getPublicKey()).resolvePublicKey(null, null, null));
                IdentityDBModel identity = new IdentityDBModel("user", null, title, true);
                identity.setSshKeyId(key.getIdInDatabase());
                long identityId = AppDependencies.getInstance().getIdentityDbAdapter().add(identity);
                long configId = AppDependencies.getInstance().getSshConfigDbAdapter()
                        .add(new SshRemoteConfigDBModel(server.getPort(), identityId, null));
                long hostId = AppDependencies.getInstance().getHostsDbAdapter()
                        .add(new HostDBModel(title, "127.0.0.1", null, configId, null));

                List<Integer> before = SessionManager.getInstance().getTerminalSessionIds();
                Intent connect = new Intent("action_connect_to_host").putExtra("host_item", hostId);
                Robolectric.buildActivity(SshNavigationDrawerActivity.class, connect).setup();
                shadowOf(Looper.getMainLooper()).idle();
                List<Integer> ids = SessionManager.getInstance().getTerminalSessionIds();
                ids.removeAll(before);
                TerminalSession session = SessionManager.getInstance().getTerminalSession(ids.get(0));
                deadline = System.currentTimeMillis() + 20_000;
                while (session.getState() == TerminalSession.State.connecting && System.currentTimeMillis() < deadline) {
                    Thread.sleep(50);
                }
                assertEquals(key.getKeyType() + ": " + session.getError(), TerminalSession.State.connected, session.getState());
            }
        } finally {
            SessionManager.getInstance().disconnectAllTerminalSessions();
            server.stop(true);
        }
    }
}
