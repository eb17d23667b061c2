package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import com.server.auditor.ssh.client.CommonSharingArgs;

/**
 * The group of the Multikey info screen.
 */
public class MultikeyInfoArgs extends CommonSharingArgs {

    public static MultikeyInfoArgs fromBundle(Bundle bundle) {
        return new MultikeyInfoArgs().read(bundle);
    }
}
