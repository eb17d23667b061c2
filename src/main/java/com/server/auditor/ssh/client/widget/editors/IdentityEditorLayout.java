/*
 * A compound view that inflates identity_editor_layout into itself. setup must run before a key is
 * picked, because pickKey uses the stored FragmentManager; setup can also load an identity into
 * the fields. The SSH key lives only on the Identity object and is changed in place when the
 * picker returns. Username and password are read back from the fields, so getIdentity alone does
 * not carry edits to them.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.fragments.keychain.SelectKeyFragment;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;
import com.server.auditor.ssh.client.models.Identity;

/**
 * The username, password, lock toggle and SSH key of an identity form. The identity given keeps
 * its SSH key, which the key picker (opened in the screen's place through the fragment manager
 * given) replaces; the fields hold the username and password being edited.
 */
public class IdentityEditorLayout extends LinearLayout {

    private final EditText usernameEditText;
    private final EditText passwordEditText;
    private final TextView sshKeyText;
    /**
     * Starts as an empty Identity, so isEmpty and the key picker work before any identity is set.
     */
    private Identity identity = new Identity();
    private FragmentManager fragmentManager;
    /**
     * Only validate reads this; it is off by default, so a username is optional unless the screen
     * turns it on.
     */
    private boolean standaloneMode;

    public IdentityEditorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.identity_editor_layout, this, true);
        usernameEditText = findViewById(R.id.username_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);
        sshKeyText = findViewById(R.id.ssh_key_text);
        sshKeyText.setOnClickListener(v -> pickKey());
    }

    private void pickKey() {
        SelectKeyFragment picker = new SelectKeyFragment();
        picker.setResultListener(item -> {
            // The picked item supplies a local id; the stored key is loaded from the key table by
            // that id and set on the current Identity object.
            identity.setSshKey(AppDependencies.getInstance().getSshKeyDbAdapter().getItemByLocalId(((SshKeyItem) item).getId()));
            // Pops the picker off the back stack, which brings back the screen it replaced.
            fragmentManager.popBackStack();
        });
        // Replaces the content_frame container and adds the change to the back stack, so
        // popBackStack above, or Back, returns to this form.
        fragmentManager.beginTransaction().replace(R.id.content_frame, picker).addToBackStack(null).commit();
    }

    public void setup(FragmentManager fragmentManager, Identity identity) {
        this.fragmentManager = fragmentManager;
        // A null identity leaves the current one in place, which by default is the empty one.
        if (identity != null) {
            setIdentity(identity);
        }
    }

    public void setStandaloneMode(boolean standaloneMode) {
        this.standaloneMode = standaloneMode;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
        usernameEditText.setText(identity.getUsername());
        passwordEditText.setText(identity.getPassword());
        // With no key, the text is cleared by setting null.
        sshKeyText.setText(identity.getSshKey() != null ? identity.getSshKey().getLabel() : null);
    }

    public Identity getIdentity() {
        return identity;
    }

    public EditText getUsernameEditText() {
        return usernameEditText;
    }

    public String getUsername() {
        // Trimmed, so a username of only spaces counts as empty in isEmpty and validate; the
        // password is not trimmed.
        return usernameEditText.getText().toString().trim();
    }

    public String getPassword() {
        return passwordEditText.getText().toString();
    }

    public boolean isEmpty() {
        // Empty only when all three are missing; for example, a password alone makes the form
        // non-empty.
        return TextUtils.isEmpty(getUsername()) && TextUtils.isEmpty(getPassword())
                && identity.getSshKey() == null;
    }

    /**
     * A standalone identity needs a username; the field shows the error otherwise.
     */
    public boolean validate() {
        if (standaloneMode && TextUtils.isEmpty(getUsername())) {
            usernameEditText.setError(getContext().getString(R.string.error_empty_username));
            return false;
        }
        return true;
    }
}
