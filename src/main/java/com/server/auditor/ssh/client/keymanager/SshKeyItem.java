package com.server.auditor.ssh.client.keymanager;

/**
 * A stored SSH key as the keychain lists it. getId() and getLocalId() are both the key's local id.
 */
public class SshKeyItem {

    private final int localId;
    private final String title;
    private final String keyType;
    private final boolean isShared;

    public SshKeyItem(int localId, String title, String keyType, boolean isShared) {
        this.localId = localId;
        this.title = title;
        this.keyType = keyType;
        this.isShared = isShared;
    }

    public int getId() {
        return localId;
    }

    public int getLocalId() {
        return localId;
    }

    public String getTitle() {
        return title;
    }

    public String getKeyType() {
        return keyType;
    }

    public boolean isShared() {
        return isShared;
    }
}
