package com.server.auditor.ssh.client.settings;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The Settings section in its plainest form.
 */
public class SettingsFragment extends TitledFragment {

    @Override
    public int getTitleResId() {
        return R.string.settings;
    }
}
