package com.server.auditor.ssh.client.fragments.serial;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The serial connection settings in their plainest form.
 */
public class SerialConnectParameters extends TitledFragment {

    @Override
    public int getTitleResId() {
        return R.string.serial_title;
    }
}
