package com.server.auditor.ssh.client.utils.host;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

public final class HostManager {

    private HostManager() {
    }

    /**
     * The host's label, or its address when it has no label.
     */
    public static String getHostTitle(Host host) {
        return TextUtils.isEmpty(host.getAlias()) ? host.getHost() : host.getAlias();
    }
}
