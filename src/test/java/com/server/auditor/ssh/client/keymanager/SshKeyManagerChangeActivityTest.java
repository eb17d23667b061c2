package com.server.auditor.ssh.client.keymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.keychain.IdentitiesFragment;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class SshKeyManagerChangeActivityTest {

    private static final String PRIVATE_KEY = "-----BEGIN OPENSSH PRIVATE KEY-----\nb3BlbnNzaC1rZXktdjEAAAAABG5vbmU=\n-----END OPENSSH PRIVATE KEY-----";
    private static final String PUBLIC_KEY = "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIHjVbQG0kYsnQ1uQe1w2sBh5eCqCrCw0n8QGa2P5u1Cx deploy@example";

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void importedKeyFileIsSavedAndListedInTheKeychain() throws Exception {
        AndroidKeyStoreProvider.install();
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
        File key = new File(RuntimeEnvironment.getApplication().getCacheDir(), "deploy_key");
        Files.write(key.toPath(), PRIVATE_KEY.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(key.getPath() + ".pub").toPath(), PUBLIC_KEY.getBytes(StandardCharsets.UTF_8));
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(key))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent editorIntent = shadowOf(main).getNextStartedActivity();

        SshKeyManagerChangeActivity editor = Robolectric.buildActivity(SshKeyManagerChangeActivity.class, editorIntent).setup().get();
        EditText label = editor.findViewById(R.id.key_label);
        assertEquals("deploy_key", label.getText().toString());
        label.setText("");
        editor.findViewById(R.id.save_button).performClick();
        assertEquals(editor.getString(R.string.required_field), String.valueOf(label.getError()));
        assertTrue(AppDependencies.getInstance().getSshKeyDbAdapter().getItemListWhichNotDeleted().isEmpty());

        label.setText("deploy");
        editor.findViewById(R.id.save_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        List<SshKeyDBModel> stored = AppDependencies.getInstance().getSshKeyDbAdapter().getItemListWhichNotDeleted();
        assertEquals(1, stored.size());
        assertEquals(PRIVATE_KEY, stored.get(0).getPrivateKey());
        assertEquals(PUBLIC_KEY, stored.get(0).getPublicKey());
        assertEquals("ed25519", stored.get(0).getKeyType());

        shadowOf(main).receiveResult(editorIntent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        IdentitiesFragment keychain = (IdentitiesFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        List<String> shown = new ArrayList<>();
        texts(keychain.requireView(), shown);
        assertTrue(shown.toString(), shown.contains("deploy"));
    }

    @Test
    public void aPastedPrivateKeyWithoutItsPublicPartIsStoredWithItsAlgorithm() throws Exception {
        AndroidKeyStoreProvider.install();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        StringWriter pem = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(pem)) {
            writer.writeObject(new JcaPKCS8Generator(generator.generateKeyPair().getPrivate(), null));
        }
        SshKeyManagerChangeActivity editor = Robolectric.buildActivity(SshKeyManagerChangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SshKeyManagerChangeActivity.class)).setup().get();
        ((EditText) editor.findViewById(R.id.key_label)).setText("pasted");
        ((EditText) editor.findViewById(R.id.key_private)).setText(pem.toString());
        editor.findViewById(R.id.save_button).performClick();

        SshKeyDBModel stored = AppDependencies.getInstance().getSshKeyDbAdapter().getItemListWhichNotDeleted().get(0);
        assertTrue(stored.getPublicKey(), stored.getPublicKey().startsWith("ssh-rsa "));
        assertEquals("rsa", stored.getKeyType());
    }
}
