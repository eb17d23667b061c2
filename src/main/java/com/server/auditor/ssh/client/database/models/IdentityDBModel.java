/*
 * Maps one identity row (title, username, password, optional SSH key id and a visibility flag) and
 * converts it into the app's Identity object. Rows enter through the cursor constructor and leave
 * through toContentValues. The field-by-field constructor sets no key id, so sshKeyId stays null
 * until setSshKeyId is called.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.models.Identity;

public class IdentityDBModel extends SyncableModel {

    private String title;
    private String username;
    private String password;
    /**
     * Boxed so an identity may have no key. A null value is written as SQL NULL.
     */
    private Long sshKeyId;
    /**
     * Invisible identities belong to one host's config and are not listed in the keychain.
     */
    private boolean isVisible;

    public IdentityDBModel(String username, String password, String title, boolean isVisible) {
        this.username = username;
        this.password = password;
        this.title = title;
        this.isVisible = isVisible;
    }

    public IdentityDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "title");
        username = getString(cursor, "username");
        password = getString(cursor, "password");
        sshKeyId = getLong(cursor, "ssh_key_id");
        // The flag is stored as an integer. Any nonzero value reads as visible, and
        // toContentValues writes back 1 or 0.
        isVisible = getInt(cursor, "is_visible") != 0;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("title", title);
        values.put("username", username);
        values.put("password", password);
        values.put("ssh_key_id", sshKeyId);
        values.put("is_visible", isVisible ? 1 : 0);
        return values;
    }

    /**
     * The app model without its key object; IdentityDBAdapter.getApplicationModel adds the key.
     */
    public Identity convertToIdentity() {
        // idInDatabase and isShared come from the inherited fields, so the result reflects
        // whatever the cursor constructor or the setters put there.
        return new Identity(idInDatabase, title, username, password, null, isShared, isVisible);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Long getSshKeyId() {
        return sshKeyId;
    }

    public void setSshKeyId(Long sshKeyId) {
        this.sshKeyId = sshKeyId;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
