/*
 * Takes a key from the intent or from an imported file, shows it in the form, and on save turns
 * the form back into an SshKeyDBModel. The key that onCreate sets is read again by save, both for
 * the stored type and, with the "edit" action, for the ids the update keeps. An imported key is
 * not an edit, so it is posted as new. Only a successful save sets a result.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hierynomus.sshj.common.KeyDecryptionFailedException;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;

/**
 * The key editor in its plainest form: title, private key, public key and passphrase of the key it
 * was given (extra "ssh_key_extra"; for "import" without it, the key file in the intent's data).
 * Save stores the key in the keychain ("edit" over the given one), with the public part derived
 * from the private key and passphrase when none is given, starts a sync and returns RESULT_OK.
 */
public class SshKeyManagerChangeActivity extends SshBaseFragmentActivity {

    public static final String EXTRA_SSH_KEY = "ssh_key_extra";

    private SshKeyDBModel key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssh_key_change_activity_layout);
        key = getIntent().getParcelableExtra(EXTRA_SSH_KEY);
        if (key == null && getIntent().getData() != null) {
            key = parse(getIntent().getData());
        }
        setTitle(R.string.key_import_title);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.key_import_title);
        if (key != null) {
            ((TextView) findViewById(R.id.key_label)).setText(key.getLabel());
            ((TextView) findViewById(R.id.key_private)).setText(key.getPrivateKey());
            ((TextView) findViewById(R.id.key_public)).setText(key.getPublicKey());
            ((TextView) findViewById(R.id.key_passphrase)).setText(key.getPassphrase());
            ((TextView) findViewById(R.id.key_type)).setText(key.getKeyType());
        }
        Button save = findViewById(R.id.save_button);
        save.setOnClickListener(v -> save());
    }

    private SshKeyDBModel parse(Uri uri) {
        // The stream is copied into the cache dir because the parser reads by path and labels the
        // key with the file name. getName keeps only the last name part, and a URI without a last
        // segment gives the name "null".
        File copy = new File(getCacheDir(), new File(String.valueOf(uri.getLastPathSegment())).getName());
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new SshKeyFileParser().parse(copy.getPath());
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, R.string.import_failed, Toast.LENGTH_LONG).show();
            return null;
        }
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    private void save() {
        String label = text(R.id.key_label);
        String privateKey = text(R.id.key_private);
        String publicKey = text(R.id.key_public);
        // Only the first missing field gets the error: an empty label comes first, then an empty
        // private and public key together mark the private field. Either key alone is enough.
        int missing = label.isEmpty() ? R.id.key_label : privateKey.isEmpty() && publicKey.isEmpty() ? R.id.key_private : 0;
        if (missing != 0) {
            ((EditText) findViewById(missing)).setError(getString(R.string.required_field));
            return;
        }
        // Read untrimmed, unlike the other fields, so spaces in the passphrase count.
        String passphrase = ((EditText) findViewById(R.id.key_passphrase)).getText().toString();
        if (publicKey.isEmpty()) {
            try {
                // KeyDecryptionFailedException is caught first, so a wrong passphrase keeps the
                // screen open with an error instead of counting as an unreadable key.
                publicKey = SshKeyFileParser.publicKeyOf(privateKey, passphrase);
            } catch (KeyDecryptionFailedException e) {
                ((EditText) findViewById(R.id.key_passphrase)).setError(getString(R.string.incorrect_passphrase));
                return;
            } catch (IOException | RuntimeException e) {
                // a key in a form the parser does not read keeps no public part
            }
        }
        // the type is read from the public part, derived above when none was given
        Matcher privateMatch = KeyRegExManager.getInstance().getPrivateKeyPattern().toPattern().matcher(privateKey);
        // A given key that had a public part keeps its type. Otherwise the type comes from the PEM
        // header and the public line, so "ssh-ed25519 AAAA..." gives "ed25519".
        String keyType = key != null && !TextUtils.isEmpty(key.getPublicKey()) ? key.getKeyType()
                : SshKeyFileParser.keyType(privateMatch.find() ? privateMatch.group(1) : "", publicKey);
        SshKeyDBModel model = new SshKeyDBModel(label, privateKey, publicKey, passphrase, keyType);
        // Only "edit" with a given key updates it, carrying over ids, update time and shared flag;
        // every other case posts a new key.
        if ("edit".equals(getIntent().getAction()) && key != null) {
            model.setIdInDatabase(key.getIdInDatabase());
            model.setIdOnServer(key.getIdOnServer());
            model.setUpdatedAtTime(key.getUpdatedAtTime());
            model.setShared(key.isShared());
            AppDependencies.getInstance().getSshKeyApiAdapter().putItem(model);
        } else {
            AppDependencies.getInstance().getSshKeyApiAdapter().postItem(model);
        }
        AppDependencies.getInstance().getSyncServiceHelper().startFullSync();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.crystalnix.gloria.SA_REFRESH_SSH_KEYS"));
        setResult(RESULT_OK);
        finish();
    }
}
