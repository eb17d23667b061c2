package com.server.auditor.ssh.client.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

/**
 * The icons of host rows by the host's operating system: bright while the host has a session
 * running, grey otherwise. Hosts store no operating system, so each gets the plain host icons.
 */
public enum OsIcons {
    HOST(R.drawable.ic_host_active, R.drawable.ic_host_inactive);

    private final int activeIcon;
    private final int inactiveIcon;

    OsIcons(int activeIcon, int inactiveIcon) {
        this.activeIcon = activeIcon;
        this.inactiveIcon = inactiveIcon;
    }

    public static OsIcons forOsModelType(String osModelType) {
        return HOST;
    }

    public Drawable getActiveIcon(Context context) {
        return ContextCompat.getDrawable(context, activeIcon);
    }

    public Drawable getInactiveIcon(Context context) {
        return ContextCompat.getDrawable(context, inactiveIcon);
    }
}
