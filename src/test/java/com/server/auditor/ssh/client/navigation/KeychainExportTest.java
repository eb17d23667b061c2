/*
 * Robolectric tests of the keychain screen: importing a passphrase-protected PEM key, and
 * exporting a key's public line by email or into a host's authorized_keys over SSH. The first test
 * writes an encrypted EC key into the cache directory and returns it from the import picker. It
 * then checks that the editor saves nothing until the passphrase opens the key, and that the
 * stored and emailed public line match the generated key. The second runs an Apache MINA SSHD
 * server on loopback whose shell uses a temporary home, and exports to hosts with a right and a
 * wrong password. Helpers from MainScreenTest and GroupSharingTest open the screen and find rows.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcePEMEncryptorBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.function.BooleanSupplier;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class KeychainExportTest {

    @Test
    public void anEncryptedPemKeyWithoutPubFileIsStoredOnlyOnceItsPassphraseOpensItAndTheEmailCarriesItsPublicLine() throws Exception {
        // P-256 EC key pair made with BouncyCastle.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
            // The private key alone is written as PEM encrypted with AES-128-CBC. No public key
            // file is written, so the public line must come from the key once it is opened.
            writer.writeObject(pair.getPrivate(), new JcePEMEncryptorBuilder("AES-128-CBC").build("key passphrase".toCharArray()));
        }
        // The file name is the label the key's row is later found by.
        File keyFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "laptop");
        Files.write(keyFile.toPath(), pem.toString().getBytes(StandardCharsets.UTF_8));
        ActivityController<SshNavigationDrawerActivity> controller = keychain();
        SshNavigationDrawerActivity main = controller.get();

        MainScreenTest.tap(main.findViewById(R.id.floating_action_menu), main.getString(R.string.import_key));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        // Answers the picker with the file's URI, as a document chooser would.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(keyFile)));
        shadowOf(Looper.getMainLooper()).idle();
        // The key editor is started as a plain activity, not for a result.
        SshKeyManagerChangeActivity editor = Robolectric.buildActivity(SshKeyManagerChangeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText passphrase = editor.findViewById(R.id.key_passphrase);
        editor.findViewById(R.id.save_button).performClick();
        // Saving with an empty passphrase sets the field's error and stores no key.
        assertEquals(editor.getString(R.string.incorrect_passphrase), String.valueOf(passphrase.getError()));
        assertTrue(AppDependencies.getInstance().getSshKeyDbAdapter().getItemListWhichNotDeleted().isEmpty());
        passphrase.setText("key passphrase");
        editor.findViewById(R.id.save_button).performClick();
        // Pausing and resuming the main screen happens before the stored key's row is looked up
        // below.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // OpenSSH one-line form of the generated public key, used to compare with what the app
        // stored and emailed.
        String publicLine = PublicKeyEntry.toString(pair.getPublic());
        assertEquals(publicLine, AppDependencies.getInstance().getSshKeyDbAdapter().getItemListWhichNotDeleted().get(0).getPublicKey());
        selectedKeyAction(main, "laptop", R.id.export_via_email);
        // The started activity is a chooser. The email intent is inside it under EXTRA_INTENT.
        Intent email = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(publicLine, email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exportToHostAppendsTheLineToAuthorizedKeysAndARefusedHostShowsTheFailure() throws Exception {
        Path home = Files.createTempDirectory("home");
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the server pick a free port. getPort below reads the port it actually bound.
        server.setPort(0);
        server.setKeyPairProvider(KeyPairProvider.wrap(KeyPairGenerator.getInstance("EC").generateKeyPair()));
        // Only user "user" with password "secret" is accepted, so the host saved with "wrong" is
        // refused.
        server.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        // The shell runs with HOME set to the temporary directory, so authorized_keys is written
        // where the test reads it.
        String shell = "HOME='" + home + "' exec sh";
        server.setShellFactory(new ProcessShellFactory(shell, shell));
        server.start();
        try {
            AppDependencies deps = AppDependencies.getInstance();
            String publicLine = "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIHjVbQG0kYsnQ1uQe1w2sBh5eCqCrCw0n8QGa2P5u1Cx deploy@example";
            deps.getSshKeyDbAdapter().add(new SshKeyDBModel("deploy", "", publicLine, "", "ed25519"));
            // One identity, config and host per password, labelled "host with secret" and "host
            // with wrong".
            for (String password : new String[]{"secret", "wrong"}) {
                long identityId = deps.getIdentityDbAdapter().add(new IdentityDBModel("user", password, "", false));
                long configId = deps.getSshConfigDbAdapter().add(new SshRemoteConfigDBModel(server.getPort(), identityId, null));
                deps.getHostsDbAdapter().add(new HostDBModel("host with " + password, "127.0.0.1", null, configId, null));
            }
            SshNavigationDrawerActivity main = keychain().get();
            String done = main.getString(R.string.toast_export_sucsses);

            exportToHost(main, "host with secret");
            waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(publicLine + "\n", Files.readString(home.resolve(".ssh/authorized_keys")));
            exportToHost(main, "host with secret");
            // A second export to the same host reports success again, yet the file still holds the
            // line once.
            waitUntil(() -> ShadowToast.shownToastCount() == 2);
            assertEquals(done, ShadowToast.getTextOfLatestToast());
            assertEquals(publicLine + "\n", Files.readString(home.resolve(".ssh/authorized_keys")));

            exportToHost(main, "host with wrong");
            // The refused login shows the failure toast, the third toast in the test.
            waitUntil(() -> ShadowToast.shownToastCount() == 3);
            assertEquals(main.getString(R.string.toast_export_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            // Sessions are closed before the server stops, whether the test passes or fails.
            SessionManager.getInstance().disconnectAllTerminalSessions();
            server.stop(true);
        }
    }

    private static ActivityController<SshNavigationDrawerActivity> keychain() {
        AndroidKeyStoreProvider.install();
        MainScreenTest.onboarded();
        ActivityController<SshNavigationDrawerActivity> main = MainScreenTest.start();
        MainScreenTest.selectDrawerItem(main.get(), R.id.keychains_nav_item);
        return main;
    }

    private static void exportToHost(SshNavigationDrawerActivity main, String host) throws Exception {
        selectedKeyAction(main, "deploy", R.id.export_to_host);
        // Exporting to a host opens a dialog listing host labels. Only the row whose label matches
        // is clicked, and nothing is clicked if none matches.
        ListView hosts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < hosts.getCount(); i++) {
            if (host.equals(hosts.getItemAtPosition(i))) {
                hosts.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the key's row down and picks the action from the selection's menu. */
    private static void selectedKeyAction(SshNavigationDrawerActivity main, String label, int action) throws Exception {
        View row = GroupSharingTest.shown(main.findViewById(R.id.content_frame), label);
        // Climbs from the label to its first long-clickable ancestor. This assumes such an
        // ancestor exists.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Object delegate = main.getDelegate();
        // The long press starts an action mode that the AppCompat delegate keeps in a private
        // field. The field is read by reflection to reach its menu.
        java.lang.reflect.Field field = delegate.getClass().getDeclaredField("mActionMode");
        field.setAccessible(true);
        ((ActionMode) field.get(delegate)).getMenu().performIdentifierAction(action, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 20-second ceiling. Each round drains the main looper and then sleeps 20 ms, leaving time
        // for the SSH work on other threads.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
