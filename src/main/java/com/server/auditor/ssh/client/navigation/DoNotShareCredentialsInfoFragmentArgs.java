package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import com.server.auditor.ssh.client.CommonSharingArgs;

/**
 * The group of the "don't share credentials" info screen.
 */
public class DoNotShareCredentialsInfoFragmentArgs extends CommonSharingArgs {

    public static DoNotShareCredentialsInfoFragmentArgs fromBundle(Bundle bundle) {
        return new DoNotShareCredentialsInfoFragmentArgs().read(bundle);
    }
}
