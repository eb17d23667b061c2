package com.server.auditor.ssh.client.models;

/**
 * A way to get two-factor codes that the set-up offers: its id, icon, name and description.
 */
public final class TwoFactorProvider {

    /** Codes from an authenticator app (TOTP). */
    public static final long AUTHENTICATOR_APP = 1;

    private final long id;
    private final int iconResId;
    private final int nameResId;
    private final int descriptionResId;

    public TwoFactorProvider(long id, int iconResId, int nameResId, int descriptionResId) {
        this.id = id;
        this.iconResId = iconResId;
        this.nameResId = nameResId;
        this.descriptionResId = descriptionResId;
    }

    public long getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getDescriptionResId() {
        return descriptionResId;
    }
}
